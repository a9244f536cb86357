/*
 * Builds the selectable group list for a choose-group tab. preLoadTabValues resolves ${name}
 * placeholders in the MetaDbGroupList parameter from form attributes, then reads parallel text,
 * value and optional group-name arrays below that MetaDb path. It keeps each entry that passes the
 * Filter parameter's membership test against the form's userName. Kept entries become ListInfoBean
 * items, with the one matching the current variable value or the list default marked selected, and
 * are stored as the groupList attribute.
 */
package valdator.desk4web.editmasks.admin.choosegroup.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ListInfoBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAdminChooseGroupLoadAction implements
		EditMaskLoadActionInterface {

	public D4wAdminChooseGroupLoadAction() {
		super();
	}

	/**
	 * Loads the Values of a generic Page
	 */
	public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {
		ActionForward rForward = null;
		String metaDbGroupList = null;
		String metaDbFilter = null;

		metaDbFilter = (String) actForm.getParameter("Filter");
		metaDbGroupList = (String) actForm.getParameter("MetaDbGroupList");

		StringUtils sCon = new StringUtils();
		if (metaDbGroupList != null) {
			String parmName = null;

			// Substitution repeats until no ${...} name is left. For example, "Lists/${dept}" with
			// dept = "it" becomes "Lists/it".
			while (true) {
				parmName = sCon.getStringFrommTrenner(metaDbGroupList, "${",
						"}", 1);
				if (parmName == null)
					break;
				String parmValue = (String) actForm.getAttribute(parmName);
				metaDbGroupList = sCon.strReplace(metaDbGroupList, "${"
						+ parmName + "}", parmValue);
			}
		}
		System.err.println("MetaDbGroupList: " + metaDbGroupList);
		System.err.println("Filter: " + metaDbFilter);

		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String userName = "";
			userName = (String) actForm.getAttribute("userName");

			// Read the list from the MetaDb
			String[] metaDbGroupListsTexts = metaDb
					.getSimplePropertyValue(metaDbGroupList + "/ListTexts");
			String[] metaDbGroupListsValues = metaDb
					.getSimplePropertyValue(metaDbGroupList + "/ListValues");
			String[] metaDbGroupListsGroups = metaDb
					.getSimplePropertyValue(metaDbGroupList + "/GroupNames");
			// ListDefault is optional, and any failure reading it leaves the default null.
			String listDefault = null;
			try {
				listDefault = metaDb
						.getSimplePropertyValue(metaDbGroupList + "/ListDefault")[0];
			} catch (Throwable T) {
			}
			String variableName = (String) actForm.getParameter("variableName");
			String variableValue = (String) actForm
					.getAttribute(variableName);
			// The form attribute named by the variableName parameter takes precedence over the
			// MetaDb default when choosing the selected entry.
			if (variableValue == null)
				variableValue = listDefault;

			int processingObjectFirstIndex = 0;
			// Fill the select list Values
			int countObjects = metaDbGroupListsTexts.length;
			ArrayList groupArray = new ArrayList();
			// Fill each list Element with text, value and if it is selected
			for (int iCounter = processingObjectFirstIndex; iCounter < countObjects; iCounter++) {
				boolean hit = true;
				// Without a filter every entry is kept. With "HasUser" an entry is kept only if
				// its group has a member whose name equals userName ignoring case. With
				// "HasNotUser" it is kept unless such a member exists, so a group that cannot be
				// found or has no members also passes. Any other filter value keeps nothing.
				if (metaDbFilter != null) {
					hit = false;
					if (metaDbFilter.equals("HasNotUser"))
						hit = true;
					String groupName = metaDbGroupListsValues[iCounter];
					// When the GroupNames array exists, its entry names the group to check instead
					// of the list value.
					if (metaDbGroupListsGroups != null)
						groupName = metaDbGroupListsGroups[iCounter];
					DirectoryGroupObjectClientBean group = null;
					try {
						group = sessionController.getGroupByName(groupName);
					} catch (Exception E) {
					}
					if (group != null) {
						DirectoryObjectClientBean[] users = group
								.getAllUserMembers();
						if (users != null) {
							int countUsers = users.length;
							for (int j = 0; j < countUsers; j++) {
								if (metaDbFilter.equals("HasUser")) {
									if (users[j].getName().equalsIgnoreCase(
											userName)) {
										hit = true;
										break;
									}
								} else if (metaDbFilter.equals("HasNotUser")) {
									hit = true;
									if (users[j].getName().equalsIgnoreCase(
											userName)) {
										hit = false;
										break;
									}
								}
							}
						}
					}
				}
				if (hit) {
					ListInfoBean activListInfo = new ListInfoBean();
					activListInfo.setText(metaDbGroupListsTexts[iCounter]);
					activListInfo.setValue(metaDbGroupListsValues[iCounter]);
					// Selection compares the variable value against the list value, not the
					// displayed text.
					if (variableValue != null
							&& variableValue
									.equals(metaDbGroupListsValues[iCounter])) {
						activListInfo.setSelected("true");
					}
					groupArray.add(activListInfo);
				}
			}
			actForm.setAttribute("groupList", groupArray);

			return null;

		} catch (Throwable T) {
			// Non-Exception throwables are rethrown as a plain Exception carrying only their
			// message.
			if (T instanceof Exception) {
				throw (Exception) T;
			} else {
				Exception localEx = new Exception(T.getMessage());
				throw localEx;
			}
		}
	}

	/**
	 * Nothing is done after loading, because preLoadTabValues fully prepares the list.
	 */
	public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {
		return null;
	}
}
