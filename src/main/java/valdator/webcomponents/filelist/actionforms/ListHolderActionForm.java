package valdator.webcomponents.filelist.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * The form a list page posts: the window (browser window) whose list it means, and the sort
 * attribute or position chosen there. The list itself stays in the session (see
 * {@link valdator.webcomponents.filelist.common.ListHolderHelper}).
 */
public class ListHolderActionForm extends ActionForm
{
  private static final long serialVersionUID = 1L;

  private String windowId;
  private String sortAttribute;
  private int position = 0;

  public String getWindowId()
  {
    return windowId;
  }

  public void setWindowId(String windowId)
  {
    this.windowId = windowId;
  }

  public String getSortAttribute()
  {
    return sortAttribute;
  }

  public void setSortAttribute(String sortAttribute)
  {
    this.sortAttribute = sortAttribute;
  }

  public int getPosition()
  {
    return position;
  }

  public void setPosition(int position)
  {
    this.position = position;
  }
}
