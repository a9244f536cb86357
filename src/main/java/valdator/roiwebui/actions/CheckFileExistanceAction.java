/*
 * Decides whether the name entered for a file would clash with an existing item and whether the
 * user may write to it, and stores both answers on the form for the finishFileExistance view. When
 * an object id is given and the name is unchanged apart from case, no check runs and the starting
 * values are reported: not existing, and writable. Otherwise the object's parent folders and the
 * target folder are searched for the name.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.CheckFileExistanceActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckFileExistanceAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			ActionForward af = null;
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			if (actionForward == null) {
				SessionController sessionController = login.getSessionController();
				CheckFileExistanceActionForm actionForm = (CheckFileExistanceActionForm) form;
				GlobalObjectClientBean globalObject = null;

				boolean isExistant = false;
				boolean hasAccess = true;
				String originalName = null;
				// A missing or empty object id means there is no existing object, so nothing is
				// looked up and originalName stays null.
				if (actionForm.getObjectId() != null && actionForm.getObjectId().length() > 0) {
					globalObject = sessionController.getGlobalObjectById(
							new Long(actionForm.getObjectId()));
					originalName = globalObject.getName();
				}
				// Renaming to the same name with a different case, for example "Report" to
				// "report", skips the clash check.
				if (originalName == null || !(originalName.equalsIgnoreCase(actionForm.getName()))) {
					if (globalObject != null) {
						FolderObjectClientBean[] parents = globalObject.getParents();
						for (int i = 0; i < parents.length; i++) {
							if (parents[i].hasItem(actionForm.getName())) {
								isExistant = true;
								// The 2L access check runs on the object being named, not on the
								// item found in the parent, and the loop stops at the first parent
								// where that check fails.
								if (!globalObject.checkEffectiveAccess(2L)) {
									hasAccess = false;
									break;
								}
							}
						}
					}
					FolderObjectClientBean folder = null;
					// A missing or unparsable folder id, or an object that is not a folder, leaves
					// folder null, and then only the parent search counts.
					try {
						folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(
								new Long(actionForm.getFolderId()));
					} catch (Exception e) {

					}

					if (folder != null) {
						isExistant = (isExistant || folder.hasItem(actionForm.getName()));
						if (isExistant) {
							GlobalObjectClientBean gocb = folder.getItem(actionForm.getName());
							// A name found only in a parent may be absent from this folder, so
							// getItem can return null, and in that case the earlier access result
							// stands.
							hasAccess = (hasAccess && (gocb == null || gocb.checkEffectiveAccess(2L)));
						}
					}
				}
				actionForm.setHasWriteAccess(hasAccess);
				actionForm.setIsExistant(isExistant);
				actionForward = mapping.findForward("finishFileExistance");
			}
			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
}
