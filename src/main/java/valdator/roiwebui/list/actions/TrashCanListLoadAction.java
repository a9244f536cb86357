/*
 * Loads the trash-can list page. After the session-timeout check it looks up the TrashCan folder
 * by a fixed path and stores that folder's id on the submitted holder form. TrashCanListLoadHelper
 * then produces the list form, filter arrays and rows. Header, sort reset, sort, filtered total
 * count, navigation, menus, list ident, preview thumbnails and extended attributes are applied in
 * that order before forwarding to showResult. Thumbnail and extended-attribute handling read the
 * toolbar menu and the list ident, so they must follow createToolbarMenu and setGlobalListIdent.
 * Any exception is printed and gives a null forward.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.TrashCanListActionForm;
import valdator.roiwebui.list.actionforms.TrashCanListHolderActionForm;
import valdator.roiwebui.list.common.TrashCanItemContainer;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.list.loadhelper.TrashCanListLoadHelper;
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

public class TrashCanListLoadAction extends BaseListLoadAction {

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException,
      ServletException {
    ActionForward actionForward = null;

    try {

      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      actionForward = login.checkSessionTimeOut(mapping);
      BaseListActionForm listForm = null;

      // A non-null forward from the timeout check is returned as it is, skipping the load.
      if (actionForward == null) {

        SessionController sessionController = login.getSessionController();

        BaseListHolderActionForm holderForm = (BaseListHolderActionForm) form;
        int startPos = 0;
        // Start position defaults to 0. A non-numeric value throws in parseInt and ends in the
        // catch.
        if (holderForm.getNavigateStartPos() != null)
          startPos = Integer.parseInt(holderForm.getNavigateStartPos());

        TrashCanListHolderActionForm listHolderActionForm = (TrashCanListHolderActionForm) form;

        // ermittelt die Id des Ordners
        listHolderActionForm.setFolderId(sessionController.findGlobalObjectByPath("/valdator/roi/Administration/TrashCan").getId().toString());

        // The folder id is already on the submitted form when getSessionActionForm receives it
        // below. If the path lookup throws, or its id is null so toString throws, the catch
        // returns a null forward.
        TrashCanListLoadHelper listHelper = new TrashCanListLoadHelper(WebContext.getInstance(request), request);

        // The result is cast to TrashCanListActionForm on the next line, so the helper must return
        // that type.
        listForm = listHelper.getSessionActionForm(request, new TrashCanListActionForm(), form);

        TrashCanListActionForm trashCanListForm = (TrashCanListActionForm) listForm;
        // Filter arrays are set up on the form before getItemContainer reads the form.
        listHelper.generateFilterArrays(trashCanListForm);
        
        TrashCanItemContainer[] itemContainer = listHelper.getItemContainer(listForm);
        ArrayList itemList = listHelper.getItemList(trashCanListForm.getChainId(), itemContainer, 0);
        listForm.setItemList(itemList);


        listForm.setListHeader(createFileListHeader(listForm));

        // The header from createFileListHeader, with name as its sort attribute, is already
        // attached when the sort attribute is reset, and sortList runs only after that.
        reSetSortAttribute(listForm, sessionController);

        listHelper.sortList(listForm);
        
        // The total object count is written, converted to a string, only while the helper reports
        // an active filter. Otherwise the form keeps whatever count it already had.
        if (listHelper.getFilterActive())
          trashCanListForm.setTotalObjectsCount("" + listHelper.getTotalObjectsCount());

        // A null row list counts as 0. Navigation receives the full list size, not the size of one
        // page.
        int subItemsCount = itemList == null ? 0 : itemList.size();

        listHelper.createListNavigation(startPos, subItemsCount, listForm);
        listHelper.createPullDownMenu(request, listForm, "TrashCan", null);
        listHelper.createToolbarMenu(request, listForm, "TrashCan", null);
        // The ident is set before the next two calls because both read it back through
        // getGlobalListIdent.
        listForm.setGlobalListIdent("TrashCan");
        // Both calls take the toolbar menu bean built by createToolbarMenu above.
        // handleExtendedAttributes gets one more argument, true.
        handlePreviewThumbnailsBeLoaded(listForm, listForm.getToolbarMenuBean(), request, sessionController, "TrashCan", false, listForm
            .getGlobalListIdent());
        handleExtendedAttributes(listForm, listForm.getToolbarMenuBean(), request, sessionController, "TrashCan", false, listForm
            .getGlobalListIdent(), true);

        listForm.setLoadAction("trashCanListLoadAction");
        actionForward = mapping.findForward("showResult");

      }
      return actionForward;
    }
    catch (Exception e) {
      // Exceptions are only printed to standard error, and the null forward means Struts performs
      // no forward.
      e.printStackTrace(System.err);
      return null;
    }
  }

  protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {

    // Columns are added in display order: name, then whatever createAdminListRows appends, then
    // restore icon, path, last modifier, expiration date, update date, size and date. name is the
    // sort attribute and the only column with true as its last argument.
    ListHeaderBean headerBean = new ListHeaderBean();
    ArrayList headerTitles = new ArrayList();
    ListHeaderTitleBean headerTitle;

    headerTitle = new ListHeaderTitleBean(headerBean, "name", "VALDATOR.ROIWEBUI.TRASHCANLIST.HEADER.Name", true, "40%", "left", true);
    headerBean.setSortAttribute("name");
    headerTitles.add(headerTitle);

    
    // Admin columns are appended right after name, so they sit between name and the restore icon.
    // This is the only place listForm is used here.
    BaseListLoadHelper.createAdminListRows(listForm, headerTitles, headerBean);
    // The restore-icon column is the only one built with false as its fourth argument, and it has
    // a fixed width of 10.
    headerTitle = new ListHeaderTitleBean(headerBean, "restoreIcon", "VALDATOR.ROIWEBUI.TRASHCANLIST.HEADER.RestoreIcon", false, "10", "left", false);
    headerTitles.add(headerTitle);

    headerTitle = new ListHeaderTitleBean(headerBean, "path", "VALDATOR.ROIWEBUI.TRASHCANLIST.HEADER.Path", true, "40%", "left", false);
    headerTitles.add(headerTitle);

    headerTitle = new ListHeaderTitleBean(headerBean, "lastModifier", "VALDATOR.ROIWEBUI.TRASHCANLIST.HEADER.LastModifier", true, "20%", "left",
        false);
    headerTitles.add(headerTitle);

    headerTitle = new ListHeaderTitleBean(headerBean, "expirationDate", "VALDATOR.ROIWEBUI.TRASHCANLIST.HEADER.ExpirationDate", true, "100", "left",
        false);
    headerTitles.add(headerTitle);

    headerTitle = new ListHeaderTitleBean(headerBean, "updateDate", "VALDATOR.ROIWEBUI.TRASHCANLIST.HEADER.UpdateDate", true, "100", "left", false);
    headerTitles.add(headerTitle);

    // Size is the only right-aligned column.
    headerTitle = new ListHeaderTitleBean(headerBean, "size", "VALDATOR.ROIWEBUI.TRASHCANLIST.HEADER.Size", true, "60", "right", false);
    headerTitles.add(headerTitle);

    headerTitle = new ListHeaderTitleBean(headerBean, "date", "VALDATOR.ROIWEBUI.TRASHCANLIST.HEADER.Date", true, "100", "left", false);
    headerTitles.add(headerTitle);

    headerBean.setHeaderTitleBeans(headerTitles);
    return headerBean;
  }
}
