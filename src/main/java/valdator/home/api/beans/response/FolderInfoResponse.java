/*
 * Response bean that adds one property map of folder info to the base response, bound to XML under
 * the type name FolderInfoResponse.
 */
package valdator.home.api.beans.response;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FolderInfoResponse")
public class FolderInfoResponse extends BaseResponse {

  private PropertyMap info;

  public PropertyMap getInfo() {
    return info;
  }

  public void setInfo(PropertyMap info) {
    this.info = info;
  }
}
