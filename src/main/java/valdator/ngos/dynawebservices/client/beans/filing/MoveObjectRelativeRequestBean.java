package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.moveObjectRelative: the object and the path of the destination folder,
 * relative to a folder the object is in.
 */
public class MoveObjectRelativeRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private String toFolder;

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }

  public String getToFolder()
  {
    return this.toFolder;
  }

  public void setToFolder(String toFolder)
  {
    this.toFolder = toFolder;
  }
}
