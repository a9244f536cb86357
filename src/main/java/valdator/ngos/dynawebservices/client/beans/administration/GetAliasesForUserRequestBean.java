package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.getAliasesForUser: the user.
 */
public class GetAliasesForUserRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean user;

  public ObjectLookupBean getUser()
  {
    return this.user;
  }

  public void setUser(ObjectLookupBean user)
  {
    this.user = user;
  }
}
