package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.getFileSystemInfo: the folder and how deep it is counted.
 */
public class GetFileSystemInfoRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private int depth;

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }

  public int getDepth()
  {
    return this.depth;
  }

  public void setDepth(int depth)
  {
    this.depth = depth;
  }
}
