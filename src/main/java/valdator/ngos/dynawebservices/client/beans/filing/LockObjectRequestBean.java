package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.lockObject: the object and the lock state to set.
 */
public class LockObjectRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private int lockState;

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }

  public int getLockState()
  {
    return this.lockState;
  }

  public void setLockState(int lockState)
  {
    this.lockState = lockState;
  }
}
