package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Response of NgOSAdministrationService.createUser: the user created.
 */
public class CreateUserResponseBean extends DynaGenericResponseBean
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
