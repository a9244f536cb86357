package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.moveOrLinkObject: the object, the folder it leaves (optional) and the
 * folder it goes to.
 */
public class MoveOrLinkObjectRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private ObjectLookupBean fromFolder;
  private ObjectLookupBean toFolder;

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

  public ObjectLookupBean getToFolder()
  {
    return this.toFolder;
  }

  public void setToFolder(ObjectLookupBean toFolder)
  {
    this.toFolder = toFolder;
  }
}
