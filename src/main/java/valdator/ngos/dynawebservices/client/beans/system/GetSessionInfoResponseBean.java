package valdator.ngos.dynawebservices.client.beans.system;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSSystemService.getSessionInfo: the session found, and whether the user has a win
 * client.
 */
public class GetSessionInfoResponseBean extends DynaGenericResponseBean
{
  private Long id;
  private Long sessionId;
  private Long loginUser;
  private long loginDate;
  private boolean active;
  private String moduleInfo;
  private String clientInfo;
  private boolean hasWinClient;

  public Long getId()
  {
    return this.id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  public Long getSessionId()
  {
    return this.sessionId;
  }

  public void setSessionId(Long sessionId)
  {
    this.sessionId = sessionId;
  }

  public Long getLoginUser()
  {
    return this.loginUser;
  }

  public void setLoginUser(Long loginUser)
  {
    this.loginUser = loginUser;
  }

  public long getLoginDate()
  {
    return this.loginDate;
  }

  public void setLoginDate(long loginDate)
  {
    this.loginDate = loginDate;
  }

  public boolean getActive()
  {
    return this.active;
  }

  public void setActive(boolean active)
  {
    this.active = active;
  }

  public String getModuleInfo()
  {
    return this.moduleInfo;
  }

  public void setModuleInfo(String moduleInfo)
  {
    this.moduleInfo = moduleInfo;
  }

  public String getClientInfo()
  {
    return this.clientInfo;
  }

  public void setClientInfo(String clientInfo)
  {
    this.clientInfo = clientInfo;
  }

  public boolean getHasWinClient()
  {
    return this.hasWinClient;
  }

  public void setHasWinClient(boolean hasWinClient)
  {
    this.hasWinClient = hasWinClient;
  }
}
