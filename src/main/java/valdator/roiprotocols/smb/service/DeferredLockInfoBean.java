package valdator.roiprotocols.smb.service;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * An object whose lock RoiSmbSession sets later, and since when it waits.
 */
public class DeferredLockInfoBean
{
  private GlobalObjectClientBean globalObject = null;

  private long time = 0;

  public GlobalObjectClientBean getGlobalObject()
  {
    return globalObject;
  }

  public void setGlobalObject(GlobalObjectClientBean globalObject)
  {
    this.globalObject = globalObject;
  }

  public long getTime()
  {
    return time;
  }

  public void setTime(long time)
  {
    this.time = time;
  }
}
