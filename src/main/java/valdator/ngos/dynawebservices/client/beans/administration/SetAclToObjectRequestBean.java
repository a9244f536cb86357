package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.setAclToObject: the object, the ACL, whether only objects with
 * the object's ACL get the new one, and whether it is passed on (leaveAcl) or set on the object alone.
 */
public class SetAclToObjectRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private ObjectLookupBean acl;
  private boolean stopOnAclChange;
  private boolean inheritAcl;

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

  public boolean getStopOnAclChange()
  {
    return this.stopOnAclChange;
  }

  public void setStopOnAclChange(boolean stopOnAclChange)
  {
    this.stopOnAclChange = stopOnAclChange;
  }

  public boolean getInheritAcl()
  {
    return this.inheritAcl;
  }

  public void setInheritAcl(boolean inheritAcl)
  {
    this.inheritAcl = inheritAcl;
  }
}
