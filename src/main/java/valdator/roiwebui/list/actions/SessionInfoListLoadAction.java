/*
 * Builds the session-info list page for a Struts request. After a session-timeout check, a
 * SessionInfoListLoadHelper supplies the list form, filter arrays and item containers. execute
 * then fills that form with rows, a column header from createFileListHeader, a sort, navigation
 * and menus before forwarding to showResult. The header has to be on the form before
 * reSetSortAttribute and sortList run, and the row count feeds the navigation. Any exception is
 * printed and ends in a null forward.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.SessionInfoListActionForm;
import valdator.roiwebui.list.actionforms.SessionInfoListHolderActionForm;
import valdator.roiwebui.list.common.SessionInfoItemContainer;
import valdator.roiwebui.list.loadhelper.SessionInfoListLoadHelper;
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

/**
 * ListLoadAction für die Darstellung der Session-Liste.
 * <p>
 * Die Liste mit den Session-Infos kann ähnlich der normalen Listen dargestellt und sortiert werden.
 * 
 */
public class SessionInfoListLoadAction extends BaseListLoadAction {
	
	/**
	 * standard execute-method
	 * 
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		ActionForward actionForward = null;

		try {

			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			actionForward = login.checkSessionTimeOut(mapping);
			BaseListActionForm listForm = null;

			// A non-null forward from checkSessionTimeOut is returned unchanged, and nothing below
			// is loaded.
			if (actionForward == null) {

				SessionController sessionController = login.getSessionController();

				BaseListHolderActionForm holderForm = (BaseListHolderActionForm) form;
				int startPos = 0;
				// Without a start position the list starts at 0. A non-numeric value makes
				// parseInt throw, which ends in the catch with a null forward.
				if (holderForm.getNavigateStartPos() != null)
					startPos = Integer.parseInt(holderForm.getNavigateStartPos());

				SessionInfoListHolderActionForm listHolderActionForm = (SessionInfoListHolderActionForm) form;
				SessionInfoListLoadHelper listHelper = new SessionInfoListLoadHelper(WebContext.getInstance(request), request);
				// The helper decides which list form this request uses, given a fresh
				// SessionInfoListActionForm and the submitted form. Its result is cast to
				// SessionInfoListActionForm just below, so it must be of that type.
				listForm = listHelper.getSessionActionForm(request, new SessionInfoListActionForm(), form);

				SessionInfoListActionForm sessionInfoListForm = (SessionInfoListActionForm) listForm;
				// Filter arrays are built on the form before the item containers are fetched from
				// it.
				listHelper.generateFilterArrays(sessionInfoListForm);

				SessionInfoItemContainer[] itemContainer = listHelper.getItemContainer(listForm);
				// The chain id and the containers become the row list, which is stored on the form
				// before the header, sort and navigation steps read it.
				ArrayList itemList = listHelper.getItemList(sessionInfoListForm.getChainId(), itemContainer, 0);
				listForm.setItemList(itemList);

				listForm.setListHeader(createFileListHeader(listForm));

				// This runs after setListHeader, so the header built here, with userName as its
				// sort attribute, is already on the form when the sort attribute is reset and
				// sortList follows.
				reSetSortAttribute(listForm, sessionController);

				listHelper.sortList(listForm);

				// A null row list counts as 0 rows. Navigation gets the size of the whole list
				// together with the requested start position, e.g. 45 rows and start 20.
				int subItemsCount = itemList == null ? 0 : itemList.size();

				listHelper.createListNavigation(startPos, subItemsCount, listForm);
				listHelper.createPullDownMenu(request, listForm, "SessionInfo", null);
				listHelper.createToolbarMenu(request, listForm, "SessionInfo", null);

				listForm.setLoadAction("sessionInfoListLoadAction");

				actionForward = mapping.findForward("showResult");
			}
			return actionForward;
		} catch (Exception e) {
			// Failures from any step, including a failed cast of the submitted form, are only
			// printed to standard error. In Struts a null forward means no forward is performed.
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Liefert die ListHeaderBean für die SessionInfoList
	 * 
	 * @param listForm
	 * @return
	 */
	protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {

		// Eight columns are built in display order. userName comes first, is also the header's
		// sort attribute, and is the only column with true as the last constructor argument.
		// Widths mix percentage strings such as 20% with plain numbers such as 70 and 130.
		// listForm is not read here.
		ListHeaderBean headerBean = new ListHeaderBean();
		ArrayList headerTitles = new ArrayList();
		ListHeaderTitleBean headerTitle;

		headerTitle = new ListHeaderTitleBean(headerBean, "userName", "VALDATOR.ROIWEBUI.SESSIONINFOLIST.HEADER.UserName", true, "20%", "left", true);
		headerBean.setSortAttribute("userName");
		headerTitles.add(headerTitle);

		headerTitle = new ListHeaderTitleBean(headerBean, "modulInfo", "VALDATOR.ROIWEBUI.SESSIONINFOLIST.HEADER.ModulInfo", true, "20%", "left", false);
		headerTitles.add(headerTitle);

		headerTitle = new ListHeaderTitleBean(headerBean, "ip", "VALDATOR.ROIWEBUI.SESSIONINFOLIST.HEADER.Ip", true, "20%", "left", false);
		headerTitles.add(headerTitle);

		headerTitle = new ListHeaderTitleBean(headerBean, "mac", "VALDATOR.ROIWEBUI.SESSIONINFOLIST.HEADER.Mac", true, "20%", "left", false);
		headerTitles.add(headerTitle);

		headerTitle = new ListHeaderTitleBean(headerBean, "sessionId", "VALDATOR.ROIWEBUI.SESSIONINFOLIST.HEADER.SessionId", true, "70", "left", false);
		headerTitles.add(headerTitle);

		headerTitle = new ListHeaderTitleBean(headerBean, "lastAccessDate", "VALDATOR.ROIWEBUI.SESSIONINFOLIST.HEADER.LastAccessDate", true, "130",
				"left", false);
		headerTitles.add(headerTitle);

		headerTitle = new ListHeaderTitleBean(headerBean, "loginDate", "VALDATOR.ROIWEBUI.SESSIONINFOLIST.HEADER.LoginDate", true, "130", "left", false);
		headerTitles.add(headerTitle);

		headerTitle = new ListHeaderTitleBean(headerBean, "clientInfo", "VALDATOR.ROIWEBUI.SESSIONINFOLIST.HEADER.ClientInfo", true, "20%", "left",
				false);
		headerTitles.add(headerTitle);

		headerBean.setHeaderTitleBeans(headerTitles);
		return headerBean;
	}
}
