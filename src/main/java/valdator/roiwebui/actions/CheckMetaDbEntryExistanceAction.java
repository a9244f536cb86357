/*
 * Checks whether a MetaDb entry with the entered name already exists under a folder and whether
 * the user may write to it, and stores both flags on the form for the finishMetaDbEntryExistance
 * view. Unlike the file check, write access starts as false and is set only from an existing
 * entry. The lookup key is built from the folder's path and the entered name.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roiwebui.actionforms.CheckMetaDbEntryExistanceActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckMetaDbEntryExistanceAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			if (actionForward == null) {
				SessionController sessionController = login.getSessionController();
				CheckMetaDbEntryExistanceActionForm actionForm = (CheckMetaDbEntryExistanceActionForm) form;

				boolean isExistant = false;
				boolean hasAccess = false;
				String originalName = null;
				if (actionForm.getObjectId() != null && actionForm.getObjectId().length() > 0) {
					GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(
							new Long(actionForm.getObjectId()));
					originalName = globalObject.getName();
				}

				// Keeping the same name, ignoring case, skips the lookup and reports the entry as
				// not existing and without access.
				if (originalName == null || !(originalName.equalsIgnoreCase(actionForm.getName()))) {
					FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(
							new Long(actionForm.getFolderId()));
					MetaDbPropertyBean propertyBean = null;
					try {
						// The first 20 characters of the folder path are cut off before the name
						// is appended. A shorter path throws here, and the catch below turns that
						// into not existing.
						String metaDbKey = folder.getAnyFolderPath().substring(20) + "/" + actionForm.getName();
						MetaDbUtils metaDbUtils = new MetaDbUtils(sessionController);
						propertyBean = metaDbUtils.findByPath(metaDbKey, true);
						if (propertyBean != null) {
							isExistant = true;
						}
					} catch (Throwable t) {

					}

					// Access is read from the global object with the entry's id, using the same 2L
					// check as the file action.
					if (isExistant) {
						GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(propertyBean.getId());
						hasAccess = gocb.checkEffectiveAccess(2L);
					}
				}
				actionForm.setHasWriteAccess(hasAccess);
				actionForm.setIsExistant(isExistant);
				actionForward = mapping.findForward("finishMetaDbEntryExistance");
			}
			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
}
