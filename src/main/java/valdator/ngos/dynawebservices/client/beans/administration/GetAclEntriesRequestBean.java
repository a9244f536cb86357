package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.getAclEntries: the ACL.
 */
public class GetAclEntriesRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean acl;

  public ObjectLookupBean getAcl()
  {
    return this.acl;
  }

  public void setAcl(ObjectLookupBean acl)
  {
    this.acl = acl;
  }
}
