package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.linkObject: the object and the folder it is linked into.
 */
public class LinkObjectRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private ObjectLookupBean toFolder;

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }

  public ObjectLookupBean getToFolder()
  {
    return this.toFolder;
  }

  public void setToFolder(ObjectLookupBean toFolder)
  {
    this.toFolder = toFolder;
  }
}
