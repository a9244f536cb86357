/*
 * Extends BaseResponse with the numeric id and the UUID string of the private working copy, each a
 * plain getter and setter pair. The id defaults to 0 and the UUID to null until their setters are
 * called.
 */
package valdator.api.object.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="CheckoutResponse")
public class CheckoutResponse extends BaseResponse {

  @ApiDocModelParam(desc = "id of the working copy")
  long privateWorkingCopyId;

  /**
   * Unlike the id, this field carries no ApiDocModelParam description.
   */
  String privateWorkingCopyUuid;

  public long getPrivateWorkingCopyId() {
    return privateWorkingCopyId;
  }

  public void setPrivateWorkingCopyId(long privateWorkingCopyId) {
    this.privateWorkingCopyId = privateWorkingCopyId;
  }

  public String getPrivateWorkingCopyUuid() {
    return privateWorkingCopyUuid;
  }

  public void setPrivateWorkingCopyUuid(String privateWorkingCopyUuid) {
    this.privateWorkingCopyUuid = privateWorkingCopyUuid;
  }
}
