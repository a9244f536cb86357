/*
 * The request bean for an unlock; it adds nothing to BaseRequest.
 */
package valdator.api.lock.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UnlockRequest")
public class UnlockRequest extends BaseRequest {

}
