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
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.common.ListHolderHelper;
import valdator.webcomponents.filelist.common.ListSortHelper;

/**
 * Sorts a list by the attribute chosen: the form is the list form, or a holder form naming the
 * window whose list (kept in the session) is meant. Choosing the attribute the list is sorted by
 * turns the direction round. Forwards to "success", or "listExpired" if there is no list.
 */
public class ListSortAction extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException
  {
    ListActionForm listForm;
    String sortAttribute;
    if (form instanceof ListActionForm)
    {
      listForm = (ListActionForm) form;
      sortAttribute = listForm.getSortAttribute();
    }
    else
    {
      ListHolderActionForm holderForm = (ListHolderActionForm) form;
      listForm = new ListHolderHelper(request).getSessionActionForm(holderForm, null);
      sortAttribute = holderForm.getSortAttribute();
    }
    if (listForm == null || listForm.getItemList() == null || sortAttribute == null)
      return mapping.findForward("listExpired");

    ListHeaderBean header = listForm.getListHeader();
    int direction = ListHeaderTitleBean.SORT_DIRECTION_ASC;
    ListHeaderTitleBean title = header != null ? header.getSortedHeaderTitleBean(sortAttribute) : null;
    if (title != null)
    {
      if (sortAttribute.equals(header.getSortAttribute()))
        direction = title.getSortDirection() == ListHeaderTitleBean.SORT_DIRECTION_ASC
            ? ListHeaderTitleBean.SORT_DIRECTION_DESC : ListHeaderTitleBean.SORT_DIRECTION_ASC;
      title.setSortDirection(direction);
      header.setSortAttribute(sortAttribute);
    }
    listForm.setSortAttribute(sortAttribute);
    ArrayList<?> items = listForm.getItemList();
    new ListSortHelper().performSort(items, sortAttribute, direction);
    return mapping.findForward("success");
  }
}
