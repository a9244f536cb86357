package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.getGroupMembers: the group and the attributes to return of each
 * member.
 */
public class GetGroupMembersRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean group;
  private String[] requestAttributes;

  public ObjectLookupBean getGroup()
  {
    return this.group;
  }

  public void setGroup(ObjectLookupBean group)
  {
    this.group = group;
  }

  public String[] getRequestAttributes()
  {
    return this.requestAttributes;
  }

  public void setRequestAttributes(String[] requestAttributes)
  {
    this.requestAttributes = requestAttributes;
  }
}
