package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSAdministrationService.getFreeDBSize: the free size of the database in bytes.
 */
public class GetFreeDBSizeResponseBean extends DynaGenericResponseBean
{
  private long freeDBSize;

  public long getFreeDBSize()
  {
    return this.freeDBSize;
  }

  public void setFreeDBSize(long freeDBSize)
  {
    this.freeDBSize = freeDBSize;
  }
}
