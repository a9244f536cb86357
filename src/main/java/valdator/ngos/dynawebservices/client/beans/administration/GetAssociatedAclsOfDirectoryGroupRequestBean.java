package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.getAssociatedAclsOfDirectoryGroup: the group, whether only the ACLs
 * naming it directly count, and the attributes to return of each ACL.
 */
public class GetAssociatedAclsOfDirectoryGroupRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean directoryGroup;
  private boolean directOnly;
  private String[] requestAttributes;

  public ObjectLookupBean getDirectoryGroup()
  {
    return this.directoryGroup;
  }

  public void setDirectoryGroup(ObjectLookupBean directoryGroup)
  {
    this.directoryGroup = directoryGroup;
  }

  public boolean getDirectOnly()
  {
    return this.directOnly;
  }

  public void setDirectOnly(boolean directOnly)
  {
    this.directOnly = directOnly;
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
