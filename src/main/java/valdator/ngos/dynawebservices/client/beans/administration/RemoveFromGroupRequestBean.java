package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.removeFromGroup: the group and the members to remove.
 */
public class RemoveFromGroupRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean group;
  private ObjectLookupBean[] members;

  public ObjectLookupBean getGroup()
  {
    return this.group;
  }

  public void setGroup(ObjectLookupBean group)
  {
    this.group = group;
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
