package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Response of NgOSAdministrationService.createAcl: the ACL created.
 */
public class CreateAclResponseBean extends DynaGenericResponseBean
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
