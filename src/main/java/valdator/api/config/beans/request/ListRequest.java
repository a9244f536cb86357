/*
 * Request type with no fields beyond those inherited from BaseRequest.
 */
package valdator.api.config.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="ListRequest")
public class ListRequest extends BaseRequest {
	
}
