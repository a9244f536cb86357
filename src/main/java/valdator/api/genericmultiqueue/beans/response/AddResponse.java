/*
 * The reply from GenericMultiQueueImpl.add, carrying only the fields it inherits from
 * BaseResponse.
 */
package valdator.api.genericmultiqueue.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AddResponse")
public class AddResponse extends BaseResponse {
}
