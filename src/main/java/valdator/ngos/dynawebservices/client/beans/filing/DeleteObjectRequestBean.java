package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.deleteObject: the object and whether it only gets an expiration date (to
 * the recycle bin) instead.
 */
public class DeleteObjectRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private boolean deleteToReycle;

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }

  public boolean getDeleteToReycle()
  {
    return this.deleteToReycle;
  }

  public void setDeleteToReycle(boolean deleteToReycle)
  {
    this.deleteToReycle = deleteToReycle;
  }
}
