/*
 * Loads the group root list page. It follows the same steps and order as the plain group list
 * load, with three differences. It uses DefaultGroupRootListLoadHelper. The folder it resolves is
 * typed as FolderObjectClientBean. After paging, it asks the helper for the start position of the
 * selected folder. Session check, list form, item containers, path navigation, header, sort reset,
 * sorting, paging and menus run in that sequence on one session form before the forward to
 * "showGroupList". A timeout forward is returned as is; any exception is printed and null is
 * returned.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.DefaultGroupListActionForm;
import valdator.roiwebui.list.actionforms.DefaultGroupListHolderActionForm;
import valdator.roiwebui.list.common.GroupItemContainer;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.list.loadhelper.DefaultGroupRootListLoadHelper;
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

public class DefaultGroupRootListLoadAction extends BaseListLoadAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			BaseListActionForm listForm = null;

			if (actionForward == null) {
				SessionController sessionController = login.getSessionController();
				BaseListHolderActionForm holderForm = (BaseListHolderActionForm) form;
				int startPos = 0;
				// A missing start position means the first page; a non-numeric one throws into the
				// outer catch.
				if (holderForm.getNavigateStartPos() != null) {
					startPos = Integer.parseInt(holderForm.getNavigateStartPos());
				}

				DefaultGroupListHolderActionForm listHolderActionForm = (DefaultGroupListHolderActionForm) form;
				DefaultGroupRootListLoadHelper listHelper = new DefaultGroupRootListLoadHelper(WebContext.getInstance(request), request);

				// The form filled from here on is the one the helper returns, not the submitted
				// form.
				listForm = listHelper.getSessionActionForm(request, new DefaultGroupListActionForm(), form);
				DefaultGroupListActionForm groupListForm = (DefaultGroupListActionForm) listForm;

				// This folder, not groupOrFolder, feeds the path navigation built below.
				FolderObjectClientBean folder = listHelper.getFolderObject(sessionController, groupListForm);
				listHelper.handleParentFolder(sessionController, groupListForm, folder);

				// Loaded separately because the form's folder id can name a directory group. A
				// null or non-numeric id throws into the outer catch.
				GlobalObjectClientBean groupOrFolder = sessionController.getGlobalObjectById(new Long(groupListForm
						.getFolderId()));

				GroupItemContainer[] itemContainer = listHelper.getItemContainer(sessionController, groupOrFolder,
						groupListForm.getDisplayIdentifier());
				// create path navigation list
				PathHelper pathHelper = new PathHelper();
				ArrayList naviList = pathHelper.generatePathNavigation(groupListForm.getChainId(), sessionController, folder, request,
						groupListForm.getStartFolderId());

				groupListForm.setPathNavigation(naviList);
				ArrayList itemList = listHelper.getItemList(groupListForm.getChainId(), itemContainer, 0);
				listForm.setItemList(itemList);
				listForm.setListHeader(createFileListHeader(listForm));

				// Placed after the header sets "name" as the sort attribute and before both sorts,
				// so sorting sees whatever attribute this leaves.
				reSetSortAttribute(listForm, sessionController);

				listHelper.sortList(listForm);
				listHelper.sortFolderList(listForm);

				// A null item list is paged as zero items.
				int subItemsCount = itemList == null ? 0 : itemList.size();
				listHelper.createListNavigation(startPos, subItemsCount, listForm);

				// find startPosition (page) for selected folder
				listHelper.findStartPosition(groupListForm);

				// "Group" when the loaded object is a directory group, otherwise "GroupRoot"; both
				// menu builders use this area.
				String areaName = "GroupRoot";
				if (groupOrFolder instanceof DirectoryGroupObjectClientBean) {
					areaName = "Group";
				}

				listHelper.createPullDownMenu(request, listForm, areaName, groupOrFolder);
				listHelper.createToolbarMenu(request, listForm, areaName, groupOrFolder);

				// Uses the same load action name and forward as DefaultGroupListLoadAction.
				listForm.setLoadAction("groupListLoadAction");

				actionForward = mapping.findForward("showGroupList");
			}

			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;

		}
	}

	/**
	 * Builds a narrower header than the plain group list, with no given or family name. Name (50%)
	 * comes first and is the default sort attribute, then any admin columns, then description
	 * (50%), quota and date at a fixed "100".
	 */
	protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {
		ListHeaderBean headerBean = new ListHeaderBean();
		ArrayList alH = new ArrayList();

		alH.add(new ListHeaderTitleBean(headerBean, "name", "VALDATOR.ROIWEBUI.GROUPLIST.HEADER.Name", true, "50%", "left", true));
		headerBean.setSortAttribute("name");
		// Runs between name and description, so any columns it appends follow the name column.
		BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);
		alH.add(new ListHeaderTitleBean(headerBean, "description", "VALDATOR.ROIWEBUI.GROUPLIST.HEADER.Description", true, "50%", "left", false));
		alH.add(new ListHeaderTitleBean(headerBean, "quota", "VALDATOR.ROIWEBUI.GROUPLIST.HEADER.Quota", true, "100", "left", false));
		alH.add(new ListHeaderTitleBean(headerBean, "date", "VALDATOR.ROIWEBUI.GROUPLIST.HEADER.Date", true, "100", "left", true));

		headerBean.setHeaderTitleBeans(alH);

		return headerBean;
	}
}
