package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.addToAcl: the ACL and the entries to add (or to change).
 */
public class AddToAclRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean acl;
  private AccessControlEntryBean[] accessControlEntries;

  public ObjectLookupBean getAcl()
  {
    return this.acl;
  }

  public void setAcl(ObjectLookupBean acl)
  {
    this.acl = acl;
  }

  public AccessControlEntryBean[] getAccessControlEntries()
  {
    return this.accessControlEntries;
  }

  public void setAccessControlEntries(AccessControlEntryBean[] accessControlEntries)
  {
    this.accessControlEntries = accessControlEntries;
  }
}
