package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * One entry of an ACL: the member (user or group), its permission bundle and the mode "grant" or "revoke".
 */
public class AccessControlEntryBean
{
  private ObjectLookupBean member;
  private String permissionBundle;
  private String mode;

  public ObjectLookupBean getMember()
  {
    return this.member;
  }

  public void setMember(ObjectLookupBean member)
  {
    this.member = member;
  }

  public String getPermissionBundle()
  {
    return this.permissionBundle;
  }

  public void setPermissionBundle(String permissionBundle)
  {
    this.permissionBundle = permissionBundle;
  }

  public String getMode()
  {
    return this.mode;
  }

  public void setMode(String mode)
  {
    this.mode = mode;
  }
}
