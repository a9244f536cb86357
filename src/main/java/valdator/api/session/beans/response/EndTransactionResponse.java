/*
 * Response for ending a transaction; it adds no fields to BaseResponse.
 */
package valdator.api.session.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EndTransactionResponse")
/**
 * DTO with response data
 */
public class EndTransactionResponse extends BaseResponse {

}
