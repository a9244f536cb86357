package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.getAssociatedAclsOfDirectoryUser: the user and the attributes to
 * return of each ACL.
 */
public class GetAssociatedAclsOfDirectoryUserRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean directoryUser;
  private String[] requestAttributes;

  public ObjectLookupBean getDirectoryUser()
  {
    return this.directoryUser;
  }

  public void setDirectoryUser(ObjectLookupBean directoryUser)
  {
    this.directoryUser = directoryUser;
  }

  public String[] getRequestAttributes()
  {
    return this.requestAttributes;
  }

  public void setRequestAttributes(String[] requestAttributes)
  {
    this.requestAttributes = requestAttributes;
  }
}
