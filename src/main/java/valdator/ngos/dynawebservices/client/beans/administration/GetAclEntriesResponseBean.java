package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSAdministrationService.getAclEntries: the entries of the ACL.
 */
public class GetAclEntriesResponseBean extends DynaGenericResponseBean
{
  private AccessControlEntryBean[] accessControlEntries;

  public AccessControlEntryBean[] getAccessControlEntries()
  {
    return this.accessControlEntries;
  }

  public void setAccessControlEntries(AccessControlEntryBean[] accessControlEntries)
  {
    this.accessControlEntries = accessControlEntries;
  }
}
