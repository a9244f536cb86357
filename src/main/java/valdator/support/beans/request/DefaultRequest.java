/*
 * Common JAXB-mapped base that every request type here extends; adds nothing to BaseRequest.
 */
package valdator.support.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DefaultRequest")
public class DefaultRequest extends BaseRequest {
}
