package valdator.ngos.dynawebservices.client.beans.system;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of NgOSSystemService.getSessionInfo: the user, the module ("module" or "module|client") and
 * whether active sessions are looked for and the caller's own is passed over.
 */
public class GetSessionInfoRequestBean extends DynaGenericRequestBean
{
  private String userName;
  private String moduleInfo;
  private boolean active;
  private boolean ignoreActiveSession;

  public String getUserName()
  {
    return this.userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getModuleInfo()
  {
    return this.moduleInfo;
  }

  public void setModuleInfo(String moduleInfo)
  {
    this.moduleInfo = moduleInfo;
  }

  public boolean getActive()
  {
    return this.active;
  }

  public void setActive(boolean active)
  {
    this.active = active;
  }

  public boolean getIgnoreActiveSession()
  {
    return this.ignoreActiveSession;
  }

  public void setIgnoreActiveSession(boolean ignoreActiveSession)
  {
    this.ignoreActiveSession = ignoreActiveSession;
  }
}
