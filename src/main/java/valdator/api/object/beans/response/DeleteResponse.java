/*
 * Adds no fields to BaseResponse, only the distinct XmlType name.
 */
package valdator.api.object.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="DeleteResponse")
public class DeleteResponse extends BaseResponse {

}
