/*
 * Request bean for the domain class listing, adding nothing to BaseRequest.
 */
package valdator.api.doc.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetDomainClassesRequest")
public class GetDomainClassesRequest extends BaseRequest {
}
