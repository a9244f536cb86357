/*
 * Prepares the software package checklist for a group's tab. It resolves the group name through
 * D4wAdminChooseSoftwareSaveAction.getSoftwareGroupName and reads parallel package name and text
 * arrays below the SoftwareSettings path. A package is marked selected when MetaDb holds an entry
 * for it under that group's PostGroupSpecificScript/script path. The list is stored as the
 * softwareList attribute for the view.
 */
package valdator.desk4web.editmasks.admin.choosesoftware.actions;

import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ListInfoBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAdminChooseSoftwareLoadAction implements
		EditMaskLoadActionInterface {

	public D4wAdminChooseSoftwareLoadAction() {
		super();
	}

	/**
	 * Loads the Values of a generic Page
	 */
	public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {

		// Any failure is only printed to standard error, and the method still returns null,
		// leaving softwareList unset.
		try {

			StringUtils sCon = new StringUtils();
			String groupName = D4wAdminChooseSoftwareSaveAction
					.getSoftwareGroupName(actForm, sessionController);
			String softwareSettingsPath = (String) actForm.getParameter("SoftwareSettings");

			MetaDb metaDb = sessionController.getMetaDbInstance();
			String[] packageNames = metaDb
					.getSimplePropertyValue(softwareSettingsPath + "/PackageNames");
			String[] packageTexts = metaDb
					.getSimplePropertyValue(softwareSettingsPath + "/PackageTexts");
			
			// Fill the select list names and if they are already set
			int countObjects = packageNames.length;
			ArrayList groupArray = new ArrayList();

			// Fill each list Element with text, value and if it is selected
			for (int iCounter = 0; iCounter < countObjects; iCounter++) {
				ListInfoBean activListInfo = new ListInfoBean();
				String classId = null;
				try {
					// A lookup failure counts the same as a missing entry, so the package shows as
					// not selected.
					classId = getMetaDbId(metaDb, "MAIN_GROUP_MANAGEMENT/"
							+ groupName + "/DYNACLIENTACTIONS/PostGroupSpecificScript/" + "script/"
							+ packageNames[iCounter]);
				} catch(Throwable t) {
				}
				activListInfo.setText(packageTexts[iCounter]);
				activListInfo.setValue(packageNames[iCounter]);
				// The selected flag is the string "true" or "false", produced by concatenating the
				// boolean.
				activListInfo.setSelected("" + (classId != null));
				groupArray.add(activListInfo);
			}
			actForm.setAttribute("softwareList", groupArray);
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
		return null;
	}

	public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {
		return null;
	}

	/**
	 * Looks up the MetaDb entry for the given property key and returns its id, or null when there
	 * is no entry.
	 */
	private String getMetaDbId(MetaDb metaDb, String path) throws Throwable {
		PropertyIdentifierBean bean = new PropertyIdentifierBean();
		bean.setPropertyKey(path);
		PropertyEntryBean entry = metaDb.getPropertyValue(bean);
		String id = null;
		if (entry != null) {
			id = entry.getId();
		}
		return id;
	}
}
