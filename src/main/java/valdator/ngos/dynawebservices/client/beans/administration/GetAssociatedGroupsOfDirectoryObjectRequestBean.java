package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.getAssociatedGroupsOfDirectoryObject: the user or group, how deep
 * the group memberships are followed, whether each group is listed once, and the attributes to return.
 */
public class GetAssociatedGroupsOfDirectoryObjectRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean directoryObject;
  private int depth;
  private boolean unique;
  private String[] requestAttributes;

  public ObjectLookupBean getDirectoryObject()
  {
    return this.directoryObject;
  }

  public void setDirectoryObject(ObjectLookupBean directoryObject)
  {
    this.directoryObject = directoryObject;
  }

  public int getDepth()
  {
    return this.depth;
  }

  public void setDepth(int depth)
  {
    this.depth = depth;
  }

  public boolean getUnique()
  {
    return this.unique;
  }

  public void setUnique(boolean unique)
  {
    this.unique = unique;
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
