package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.removeItemFromFolder: the object and the folder it is taken out of.
 */
public class RemoveItemFromFolderRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private ObjectLookupBean fromFolder;

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }

  public ObjectLookupBean getFromFolder()
  {
    return this.fromFolder;
  }

  public void setFromFolder(ObjectLookupBean fromFolder)
  {
    this.fromFolder = fromFolder;
  }
}
