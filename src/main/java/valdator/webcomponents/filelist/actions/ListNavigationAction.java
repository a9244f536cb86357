package valdator.webcomponents.filelist.actions;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import valdator.webcomponents.filelist.actionforms.ListActionForm;
import valdator.webcomponents.filelist.actionforms.ListHolderActionForm;
import valdator.webcomponents.filelist.common.ListArrayList;
import valdator.webcomponents.filelist.common.ListHolderHelper;
import valdator.webcomponents.filelist.common.ListNavigationBean;
import valdator.webcomponents.filelist.common.OpenListArrayList;

/**
 * Shows another page of a list: the position posted (list form, or holder form naming the window
 * whose list is kept in the session) becomes the first row shown. Forwards to "success", or
 * "listExpired" if there is no list.
 */
public class ListNavigationAction extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException
  {
    ListActionForm listForm;
    int position;
    if (form instanceof ListActionForm)
    {
      listForm = (ListActionForm) form;
      position = listForm.getPosition();
    }
    else
    {
      ListHolderActionForm holderForm = (ListHolderActionForm) form;
      listForm = new ListHolderHelper(request).getSessionActionForm(holderForm, null);
      position = holderForm.getPosition();
    }
    if (listForm == null || listForm.getItemList() == null)
      return mapping.findForward("listExpired");

    ArrayList<?> items = listForm.getItemList();
    ListNavigationBean old = listForm.getListNavigation();
    int pageSize = old != null ? old.getMaxListCount() : items.size();
    ListNavigationBean nav = new ListNavigationBean(position, pageSize, items.size());
    listForm.setListNavigation(nav);
    listForm.setPosition(nav.getStartPos());
    if (items instanceof ListArrayList)
      ((ListArrayList<?>) items).setPosition(nav.getStartPos());
    if (items instanceof OpenListArrayList)
      ((OpenListArrayList) items).preFill(pageSize);
    return mapping.findForward("success");
  }
}
