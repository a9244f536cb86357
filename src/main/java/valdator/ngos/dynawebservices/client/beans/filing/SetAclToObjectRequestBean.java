package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.setAclToObject: the object, the ACL, whether only objects with the
 * object's ACL get the new one, and whether it is passed on (leaveAcl) or set on the object alone.
 */
public class SetAclToObjectRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private ObjectLookupBean acl;
  private boolean sameAclOnly;
  private boolean leaveAcl;

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }

  public ObjectLookupBean getAcl()
  {
    return this.acl;
  }

  public void setAcl(ObjectLookupBean acl)
  {
    this.acl = acl;
  }

  public boolean getSameAclOnly()
  {
    return this.sameAclOnly;
  }

  public void setSameAclOnly(boolean sameAclOnly)
  {
    this.sameAclOnly = sameAclOnly;
  }

  public boolean getLeaveAcl()
  {
    return this.leaveAcl;
  }

  public void setLeaveAcl(boolean leaveAcl)
  {
    this.leaveAcl = leaveAcl;
  }
}
