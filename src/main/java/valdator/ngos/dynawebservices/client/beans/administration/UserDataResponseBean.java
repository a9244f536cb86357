package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of the user data calls of NgOSAdministrationService: name, id and aliases of the user.
 */
public class UserDataResponseBean extends DynaGenericResponseBean
{
  private String userName;
  private Long userId;
  private String[] aliases;

  public String getUserName()
  {
    return this.userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public Long getUserId()
  {
    return this.userId;
  }

  public void setUserId(Long userId)
  {
    this.userId = userId;
  }

  public String[] getAliases()
  {
    return this.aliases;
  }

  public void setAliases(String[] aliases)
  {
    this.aliases = aliases;
  }
}
