package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSFilingService.uploadFile: the id of the object the content went to.
 */
public class UploadFileResponseBean extends DynaGenericResponseBean
{
  private String objectId;

  public String getObjectId()
  {
    return this.objectId;
  }

  public void setObjectId(String objectId)
  {
    this.objectId = objectId;
  }
}
