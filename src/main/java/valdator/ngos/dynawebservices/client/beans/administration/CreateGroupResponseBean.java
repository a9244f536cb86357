package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Response of NgOSAdministrationService.createGroup: the group created.
 */
public class CreateGroupResponseBean extends DynaGenericResponseBean
{
  private ObjectLookupBean group;

  public ObjectLookupBean getGroup()
  {
    return this.group;
  }

  public void setGroup(ObjectLookupBean group)
  {
    this.group = group;
  }
}
