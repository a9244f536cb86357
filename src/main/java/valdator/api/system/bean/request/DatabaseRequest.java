/*
 * Request bean for the database lookup, carrying only fields inherited from BaseRequest.
 */
package valdator.api.system.bean.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DatabaseRequest")
public class DatabaseRequest extends BaseRequest {

}
