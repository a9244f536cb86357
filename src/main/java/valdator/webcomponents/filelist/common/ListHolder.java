package valdator.webcomponents.filelist.common;

import org.apache.struts.action.ActionForm;

/**
 * The list of one window, kept in the session.
 */
public class ListHolder
{
  private final String windowId;
  private ActionForm listActionForm;

  public ListHolder(String windowId)
  {
    this.windowId = windowId;
  }

  public String getWindowId()
  {
    return windowId;
  }

  public ActionForm getListActionForm()
  {
    return listActionForm;
  }

  public void setListActionForm(ActionForm listActionForm)
  {
    this.listActionForm = listActionForm;
  }
}
