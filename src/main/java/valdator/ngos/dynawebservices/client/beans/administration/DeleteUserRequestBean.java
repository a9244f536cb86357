package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.deleteUser: the user, the user who takes over its objects and
 * whether its home folder goes too.
 */
public class DeleteUserRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean user;
  private ObjectLookupBean owningUser;
  private boolean deleteHomeFolder;

  public ObjectLookupBean getUser()
  {
    return this.user;
  }

  public void setUser(ObjectLookupBean user)
  {
    this.user = user;
  }

  public ObjectLookupBean getOwningUser()
  {
    return this.owningUser;
  }

  public void setOwningUser(ObjectLookupBean owningUser)
  {
    this.owningUser = owningUser;
  }

  public boolean isDeleteHomeFolder()
  {
    return this.deleteHomeFolder;
  }

  public void setDeleteHomeFolder(boolean deleteHomeFolder)
  {
    this.deleteHomeFolder = deleteHomeFolder;
  }
}
