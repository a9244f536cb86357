package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.copyObject: the object, the folder the copy goes to (optional) and the
 * attributes to return of the copy.
 */
public class CopyObjectRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private ObjectLookupBean toFolder;
  private String[] requestAttributes;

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

  public String[] getRequestAttributes()
  {
    return this.requestAttributes;
  }

  public void setRequestAttributes(String[] requestAttributes)
  {
    this.requestAttributes = requestAttributes;
  }
}
