/*
 * Response bean that adds no fields and carries only what the base response defines.
 */
package valdator.home.api.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PutLinkResponse")
public class PutLinkResponse extends BaseResponse {

}
