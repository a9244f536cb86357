/*
 * Response body for releasing a lock; it carries only BaseResponse's fields.
 */
package valdator.api.lock.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UnlockResponse")
public class UnlockResponse extends BaseResponse {

}
