package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.modifyGroup: the group and its new name and description (empty:
 * kept).
 */
public class ModifyGroupRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean group;
  private String name;
  private String description;

  public ObjectLookupBean getGroup()
  {
    return this.group;
  }

  public void setGroup(ObjectLookupBean group)
  {
    this.group = group;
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
