package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.modifyAcl: the ACL and its new name and description (empty: kept).
 */
public class ModifyAclRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean acl;
  private String name;
  private String description;

  public ObjectLookupBean getAcl()
  {
    return this.acl;
  }

  public void setAcl(ObjectLookupBean acl)
  {
    this.acl = acl;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }
}
