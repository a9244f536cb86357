/*
 * Loads the version-object list page. After a session-timeout check, VersionObjectListLoadHelper
 * supplies the list form and item containers, and the chain id turns them into rows stored on the
 * form. Next come the column header, a sort-attribute reset and the sort, then navigation from the
 * full row count and menus under the ident VersionObject, before the forward to showResult. No
 * filter arrays are generated before the rows are fetched. Any exception is printed and yields a
 * null forward.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.VersionObjectListActionForm;
import valdator.roiwebui.list.actionforms.VersionObjectListHolderActionForm;
import valdator.roiwebui.list.common.VersionObjectItemContainer;
import valdator.roiwebui.list.loadhelper.VersionObjectListLoadHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class VersionObjectListLoadAction extends BaseListLoadAction {

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException,
      ServletException {

    ActionForward actionForward = null;

    try {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      actionForward = login.checkSessionTimeOut(mapping);
      BaseListActionForm listForm = null;

      // A non-null forward from checkSessionTimeOut is returned directly, and the list is not
      // loaded.
      if (actionForward == null) {

        SessionController sessionController = login.getSessionController();

        BaseListHolderActionForm holderForm = (BaseListHolderActionForm) form;
        int startPos = 0;
        // Start position is 0 unless the form carries one. A non-numeric value makes parseInt
        // throw into the catch.
        if (holderForm.getNavigateStartPos() != null)
          startPos = Integer.parseInt(holderForm.getNavigateStartPos());

        VersionObjectListHolderActionForm listHolderActionForm = (VersionObjectListHolderActionForm) form;

        VersionObjectListLoadHelper listHelper = new VersionObjectListLoadHelper(WebContext.getInstance(request), request);
        // The helper picks the list form for this request from a fresh VersionObjectListActionForm
        // and the submitted form. The cast on the next line requires a VersionObjectListActionForm
        // back.
        listForm = listHelper.getSessionActionForm(request, new VersionObjectListActionForm(), form);

        VersionObjectListActionForm versionObjectListForm = (VersionObjectListActionForm) listForm;

        VersionObjectItemContainer[] itemContainer = listHelper.getItemContainer(listForm);
        // Rows are built from the form's chain id and the containers, then stored on the form for
        // the sort and navigation steps.
        ArrayList itemList = listHelper.getItemList(versionObjectListForm.getChainId(), itemContainer, 0);
        listForm.setItemList(itemList);

        listForm.setListHeader(createFileListHeader(listForm));

        // The header with modul as its sort attribute is attached first, so the reset and the
        // following sortList work on it.
        reSetSortAttribute(listForm, sessionController);

        listHelper.sortList(listForm);

        // A null row list counts as 0 rows. Navigation is given the whole list size along with the
        // start position, e.g. 12 rows from start 0.
        int subItemsCount = itemList == null ? 0 : itemList.size();
        listHelper.createListNavigation(startPos, subItemsCount, listForm);
        listHelper.createPullDownMenu(request, listForm, "VersionObject", null);
        listHelper.createToolbarMenu(request, listForm, "VersionObject", null);

        listForm.setLoadAction("versionObjectListLoadAction");
        actionForward = mapping.findForward("showResult");

      }
      return actionForward;
    }
    catch (Exception e) {
      // Any exception is only printed to standard error. A null forward tells Struts not to
      // forward anywhere.
      e.printStackTrace(System.err);
      return null;
    }
  }

  protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {

    // Five columns, each 20% wide and left-aligned, are built in display order. modul comes first,
    // is set as the header's sort attribute, and is the only column with true as the last
    // argument.
    ListHeaderBean headerBean = new ListHeaderBean();
    ArrayList headerTitles = new ArrayList();
    ListHeaderTitleBean headerTitle;

    headerTitle = new ListHeaderTitleBean(headerBean, "modul", "VALDATOR.ROIWEBUI.VERSIONOBJECT.HEADER.Modul", true, "20%", "left", true);
    headerBean.setSortAttribute("modul");
    headerTitles.add(headerTitle);

    headerTitle = new ListHeaderTitleBean(headerBean, "description", "VALDATOR.ROIWEBUI.VERSIONOBJECT.HEADER.description", true, "20%", "left", false);
    headerTitles.add(headerTitle);

    headerTitle = new ListHeaderTitleBean(headerBean, "version", "VALDATOR.ROIWEBUI.VERSIONOBJECT.HEADER.Version", true, "20%", "left", false);
    headerTitles.add(headerTitle);

    headerTitle = new ListHeaderTitleBean(headerBean, "applicationVersion", "VALDATOR.ROIWEBUI.VERSIONOBJECT.HEADER.ApplicationVersion", true, "20%", "left",
        false);
    headerTitles.add(headerTitle);

    headerTitle = new ListHeaderTitleBean(headerBean, "createDate", "VALDATOR.ROIWEBUI.VERSIONOBJECT.HEADER.CreateDate", true, "20%", "left", false);
    headerTitles.add(headerTitle);

    headerBean.setHeaderTitleBeans(headerTitles);
    return headerBean;
  }
}
