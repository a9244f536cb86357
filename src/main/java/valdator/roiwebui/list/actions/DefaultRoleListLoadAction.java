/*
 * Loads the role list page. It shows the access control entries of an access control list object,
 * or the contents of a folder. After the session check it takes the list form from the session
 * through DefaultRoleListLoadHelper and resolves the folder and the object named by the form's
 * folder id. It then builds path navigation and the item list, numbering each access control entry
 * by its list position before the header, sort reset, sorting, paging and menus are applied to the
 * same form. It forwards to "showRoleList". A timeout forward is returned untouched; any exception
 * is printed and null is returned.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.DefaultRoleListActionForm;
import valdator.roiwebui.list.actionforms.DefaultRoleListHolderActionForm;
import valdator.roiwebui.list.common.RoleItemContainer;
import valdator.roiwebui.list.entrybeans.AccessControlEntryObjectEntryBean;
import valdator.roiwebui.list.loadhelper.DefaultRoleListLoadHelper;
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

public class DefaultRoleListLoadAction extends BaseListLoadAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		BaseListActionForm listForm = null;

		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			if (actionForward == null) {

				SessionController sessionController = login.getSessionController();
				BaseListHolderActionForm holderForm = (BaseListHolderActionForm) form;
				int startPos = 0;
				// Without a start position paging begins at 0; a non-numeric one throws into the
				// outer catch.
				if (holderForm.getNavigateStartPos() != null) {
					startPos = Integer.parseInt(holderForm.getNavigateStartPos());
				}

				DefaultRoleListHolderActionForm listHolderActionForm = (DefaultRoleListHolderActionForm) form;
				DefaultRoleListLoadHelper listHelper = new DefaultRoleListLoadHelper(WebContext.getInstance(request), request);

				// The session form returned here is filled in place of the submitted form.
				listForm = listHelper.getSessionActionForm(request, new DefaultRoleListActionForm(), form);
				DefaultRoleListActionForm roleListForm = (DefaultRoleListActionForm) listForm;

				GlobalObjectClientBean folder = listHelper.getFolderObject(sessionController, roleListForm);
				listHelper.handleParentFolder(sessionController, roleListForm, folder);

				// Loaded apart from folder because this object can be an access control list; that
				// type picks the menu area below.
				GlobalObjectClientBean roleOrFolder = sessionController.getGlobalObjectById(new Long(roleListForm
						.getFolderId()));

				RoleItemContainer[] itemContainer = listHelper.getItemContainer(sessionController, roleOrFolder,
						roleListForm.getDisplayIdentifier());
				// create path navigation list
				PathHelper pathHelper = new PathHelper();
				ArrayList naviList = pathHelper.generatePathNavigation(roleListForm.getChainId(), sessionController, folder, request,
						roleListForm.getStartFolderId());

				roleListForm.setPathNavigation(naviList);
				// Entries are numbered before any sorting, so each orderId records the order the
				// helper produced. The index counts every item, not only entries: a list of
				// [folder, entry, entry] gives the entries order ids 1 and 2.
				ArrayList itemList = listHelper.getItemList(roleListForm.getChainId(), itemContainer, 0);

				// number the access control entries by their list position
				int len = itemList.size();
				for (int i = 0; i < len; i++) {
					if (itemList.get(i) instanceof AccessControlEntryObjectEntryBean) {
						((AccessControlEntryObjectEntryBean) itemList.get(i)).setOrderId(i);
					}
				}

				listForm.setItemList(itemList);
				listForm.setListHeader(createFileListHeader(listForm));

				// Runs after the header sets "orderId" as the sort attribute and before both
				// sorts, so sorting uses whatever attribute this leaves.
				reSetSortAttribute(listForm, sessionController);

				listHelper.sortList(listForm);
				listHelper.sortFolderList(listForm);

				// A null item list is paged as zero items.
				int subItemsCount = itemList == null ? 0 : itemList.size();
				listHelper.createListNavigation(startPos, subItemsCount, listForm);

				// "RoleAdmin" when the loaded object is an access control list, otherwise
				// "RoleRoot"; both menu builders receive this area.
				String areaName = "RoleRoot";
				if (roleOrFolder instanceof AccessControlListObjectClientBean) {
					areaName = "RoleAdmin";
				}

				listHelper.createPullDownMenu(request, listForm, areaName, roleOrFolder);
				listHelper.createToolbarMenu(request, listForm, areaName, roleOrFolder);

				listForm.setLoadAction("roleListLoadAction");

				actionForward = mapping.findForward("showRoleList");

			}
			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Builds eleven role list columns, each with the same pair of false flags: the order id, six
	 * permission columns of width 40, then name, full name, description and date.
	 */
	protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {
		ListHeaderBean headerBean = new ListHeaderBean();
		ArrayList alH = new ArrayList();

		// right checkboxes

		ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean, "orderId", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.SortId", false,
				"40", "left", false);
		// The default sort matches the numbering done in execute, so entries keep the helper's
		// order unless another attribute is chosen.
		headerBean.setSortAttribute("orderId");
		alH.add(headerTitle);

		alH.add(new ListHeaderTitleBean(headerBean, "revoked", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Revoked", false, "40", "left", false));

		alH.add(new ListHeaderTitleBean(headerBean, "read", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Read", false, "40", "left", false));
		alH.add(new ListHeaderTitleBean(headerBean, "read", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.CheckOut", false, "40", "left", false));
		alH.add(new ListHeaderTitleBean(headerBean, "protected", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Protected", false, "40", "left", false));
		alH.add(new ListHeaderTitleBean(headerBean, "write", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Write", false, "40", "left", false));
		alH.add(new ListHeaderTitleBean(headerBean, "all", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.All", false, "40", "left", false));

		// Name, full name and description take percentage widths; date is fixed at "100".
		alH.add(new ListHeaderTitleBean(headerBean, "name", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Name", false, "20%", "left", false));
		alH.add(new ListHeaderTitleBean(headerBean, "fullname", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Fullname", false, "30%", "left", false));
		alH.add(new ListHeaderTitleBean(headerBean, "description", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Description", false, "50%", "left",
				false));
		alH.add(new ListHeaderTitleBean(headerBean, "date", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Date", false, "100", "left", false));

		headerBean.setHeaderTitleBeans(alH);

		return headerBean;
	}
}
