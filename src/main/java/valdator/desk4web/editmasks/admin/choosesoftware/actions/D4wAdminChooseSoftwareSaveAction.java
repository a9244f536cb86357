/*
 * Saves the chosen software packages for a group by rewriting the contents of that group's
 * PostGroupSpecificScript/script folder. preSaveTabValues finds the folder object through its
 * MetaDb id and removes every package listed under the SoftwareSettings path that currently has an
 * entry there. It then adds the object for each package named in the pipe-separated
 * newPackageNames attribute. getSoftwareGroupName is shared with the matching load action so both
 * use the same group path. postSaveTabValues closes the tab with a refresh.
 */
package valdator.desk4web.editmasks.admin.choosesoftware.actions;

import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAdminChooseSoftwareSaveAction implements
		EditMaskSaveActionInterface {
	public D4wAdminChooseSoftwareSaveAction() {
		super();
	}

	public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {
		ActionForward rForward = null;
		boolean changing = false;
		try {
			StringUtils sCon = new StringUtils();
			String groupName = D4wAdminChooseSoftwareSaveAction
					.getSoftwareGroupName(actForm, sessionController);

			String softwareSettingsPath = (String) actForm
					.getParameter("SoftwareSettings");

			MetaDb metaDb = sessionController.getMetaDbInstance();
			String[] packageNames = metaDb
					.getSimplePropertyValue(softwareSettingsPath
							+ "/PackageNames");
			String[] packageTexts = metaDb
					.getSimplePropertyValue(softwareSettingsPath
							+ "/PackageTexts");
			String[] packagePaths = metaDb
					.getSimplePropertyValue(softwareSettingsPath
							+ "/PackagePaths");
			// Maps each package name to its MetaDb path, so the selected names can be resolved to
			// objects when they are re-added.
			Hashtable packagePathHT = new Hashtable();

			int countObjects = packageNames.length;
			ArrayList groupArray = new ArrayList();

			String classId;
			classId = getMetaDbId(metaDb, "MAIN_GROUP_MANAGEMENT/" + groupName
					+ "/DYNACLIENTACTIONS/PostGroupSpecificScript" + "/script");
			FolderObjectClientBean folderObj = null;
			if (classId != null) {
				folderObj = (FolderObjectClientBean) sessionController
						.getGlobalObjectById(new Long(classId));
			}

			// remove all known packages from the script folder
			changing = true;
			// From this loop on, failures are rethrown because the folder may already be partly
			// changed. Earlier failures only mean the settings could not be read.
			for (int iCounter = 0; iCounter < countObjects; iCounter++) {
				packagePathHT.put(packageNames[iCounter],
						packagePaths[iCounter]);
				classId = getMetaDbId(metaDb, "MAIN_GROUP_MANAGEMENT/"
						+ groupName + "/DYNACLIENTACTIONS/PostGroupSpecificScript/"
						+ "script/" + packageNames[iCounter]);
				// Only packages that currently have an entry under the group's script path are
				// removed from the folder.
				if (classId != null) {
					GlobalObjectClientBean activGroup = sessionController
							.getGlobalObjectById(new Long(classId));
					folderObj.removeItem(activGroup);
				}
			}
			String newPackages = (String) actForm
					.getAttribute("newPackageNames");
			// Names are split on "|", so "office|pdf" yields office and then pdf. An empty string
			// yields no names and leaves the folder without any listed package.
			StringTokenizer newPackageST = new StringTokenizer(newPackages, "|");

			// add the chosen packages again
			while (newPackageST.hasMoreElements()) {
				String actPackage = (String) newPackageST.nextElement();
				// Each name is resolved through the table built above to its package path, and
				// that path's MetaDb id gives the object added to the folder.
				String packagePath = (String) packagePathHT.get(actPackage);
				classId = getMetaDbId(metaDb, packagePath);
				GlobalObjectClientBean activGroup = sessionController
						.getGlobalObjectById(new Long(classId));
				folderObj.addItem(activGroup);
			}

		} catch (Throwable t) {
			t.printStackTrace(System.err);
			// a tab without its software settings changes nothing, and the mask is saved
			if (!changing)
				return null;
			// Once changes have started, Exceptions pass through unchanged and other throwables
			// are wrapped.
			if (t instanceof Exception)
				throw (Exception) t;
			throw new Exception(t);
		}
		return null;
	}

	public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {

		// The TabInfoBean to close the tab after Save
		CloseTabInfoBean cTabInfo = new CloseTabInfoBean();
		// The bean stored under CloseTabInfoBean names this tab and its portal tab with refresh
		// requested, so the view closes it after the save.
		cTabInfo.setActualTabNumber(actForm.getMyTabNumber());
		cTabInfo.setPortalTabNumber(actForm.getPortalTabNumber());
		cTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", cTabInfo);
		return null;
	}
	
	/**
	 * Resolves ${name} placeholders in the SoftwareGroupName parameter from form attributes, with
	 * missing ones becoming empty, then collapses doubled underscores. For example,
	 * "G_${site}_ALL" with no site gives "G__ALL" and then "G_ALL".
	 */
	public static String getSoftwareGroupName(
			GenericEditMaskActionForm actForm,
			SessionController sessionController) throws Throwable {
		StringUtils sCon = new StringUtils();
		String groupName = (String) actForm.getParameter("SoftwareGroupName");
		if (groupName != null) {
			String parmName = null;

			while (true) {
				parmName = sCon.getStringFrommTrenner(groupName, "${", "}", 1);
				if (parmName == null)
					break;
				String parmValue = (String) actForm.getAttribute(parmName);
				if (parmValue == null)
					parmValue = "";
				groupName = sCon.strReplace(groupName, "${" + parmName + "}",
						parmValue);
			}
		}
		// Three passes shrink longer underscore runs left by several empty placeholders in a row.
		groupName = sCon.strReplace(groupName, "__", "_");
		groupName = sCon.strReplace(groupName, "__", "_");
		groupName = sCon.strReplace(groupName, "__", "_");
		return groupName;
	}

	/**
	 * Returns the id of the MetaDb entry at the given key, or null when the lookup yields no
	 * entry.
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
