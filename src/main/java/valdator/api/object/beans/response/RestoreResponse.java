/*
 * Adds no fields to BaseResponse; only the XmlType name differs.
 */
package valdator.api.object.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="RestoreResponse")
public class RestoreResponse extends BaseResponse {

}
