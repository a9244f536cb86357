package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.removeFromAcl: the ACL and the members whose entries go.
 */
public class RemoveFromAclRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean acl;
  private ObjectLookupBean[] members;

  public ObjectLookupBean getAcl()
  {
    return this.acl;
  }

  public void setAcl(ObjectLookupBean acl)
  {
    this.acl = acl;
  }

  public ObjectLookupBean[] getMembers()
  {
    return this.members;
  }

  public void setMembers(ObjectLookupBean[] members)
  {
    this.members = members;
  }
}
