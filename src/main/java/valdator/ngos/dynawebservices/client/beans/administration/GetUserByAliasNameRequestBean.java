package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of NgOSAdministrationService.getUserByAliasName: the alias name.
 */
public class GetUserByAliasNameRequestBean extends DynaGenericRequestBean
{
  private String aliasName;

  public String getAliasName()
  {
    return this.aliasName;
  }

  public void setAliasName(String aliasName)
  {
    this.aliasName = aliasName;
  }
}
