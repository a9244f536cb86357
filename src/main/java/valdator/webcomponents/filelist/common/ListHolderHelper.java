package valdator.webcomponents.filelist.common;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;

import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.filelist.actionforms.ListActionForm;
import valdator.webcomponents.filelist.actionforms.ListHolderActionForm;

/**
 * The lists of the windows of a web session, by window id.
 */
public class ListHolderHelper
{
  private static final String SESSION_ATTRIBUTE = ListHolderHelper.class.getName();

  private final HttpSession session;

  public ListHolderHelper(HttpServletRequest request)
  {
    session = WebSessionHelper.getSession(request);
  }

  /**
   * The list holder of the window; with create a new one if there is none, else null then.
   */
  @SuppressWarnings("unchecked")
  public ListHolder getWindowForm(String windowId, boolean create)
  {
    synchronized (session)
    {
      Hashtable<String, ListHolder> holders = (Hashtable<String, ListHolder>) session.getAttribute(SESSION_ATTRIBUTE);
      if (holders == null)
      {
        holders = new Hashtable<String, ListHolder>();
        session.setAttribute(SESSION_ATTRIBUTE, holders);
      }
      String key = windowId == null ? "" : windowId;
      ListHolder holder = holders.get(key);
      if (holder == null && create)
      {
        holder = new ListHolder(key);
        holders.put(key, holder);
      }
      return holder;
    }
  }

  /**
   * The list form kept for the form's window when it is of newForm's class (any class if newForm
   * is null), else newForm, which is kept for the window from then on; null if there is neither.
   */
  public ListActionForm getSessionActionForm(ListHolderActionForm listHolderActionForm, ListActionForm newForm)
  {
    ListHolder holder = getWindowForm(listHolderActionForm.getWindowId(), newForm != null);
    if (holder == null)
      return null;
    synchronized (holder)
    {
      ActionForm kept = holder.getListActionForm();
      if (newForm == null || (kept != null && kept.getClass() == newForm.getClass()))
        return (ListActionForm) kept;
      holder.setListActionForm(newForm);
      return newForm;
    }
  }
}
