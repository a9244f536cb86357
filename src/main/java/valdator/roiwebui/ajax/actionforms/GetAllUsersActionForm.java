/*
 * Struts form bean carrying two raw request strings, an object id and a group name. Both stay null
 * until Struts fills them from request parameters of the same names.
 */
package valdator.roiwebui.ajax.actionforms;

import org.apache.struts.action.ActionForm;

public class GetAllUsersActionForm extends ActionForm
{
  private static final long serialVersionUID = 1L;

  private String objectId = null;
  private String groupName = null;

  public GetAllUsersActionForm()
  {
  }

  public void setObjectId(String objectId)
  {
    this.objectId = objectId;
  }

  public String getObjectId()
  {
    return objectId;
  }
  
  public void setGroupName(String groupName)
  {
    this.groupName = groupName;
  }

  public String getGroupName()
  {
    return groupName;
  }
}
