/*
 * Prepares the file manager page form after a session check, then forwards to "showFileManager".
 * It sets the list load path and builds a query-string fragment for the display identifier. Only
 * when the form has no chain id yet (null or "0") does it ask PathHolder for a chain seeded with
 * the start folder id. If a folder id is also present and its object loads, PathHelper may replace
 * that chain with a path from the start folder to that object. A timeout forward is returned
 * untouched; any exception is printed and null is returned.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.DefaultFileManagerActionForm;
import valdator.webcomponents.common.PathHolder;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DefaultFileManagerLoadAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			SessionController sessionController = login.getSessionController();

			if (actionForward == null) {
				DefaultFileManagerActionForm actionForm = (DefaultFileManagerActionForm) form;
				actionForm.setListLoadAction("/roiwebui_module/listSelectAction.do");

				// For example, a display identifier of "7" gives "&displayIdentifier=7", while
				// null gives an empty fragment rather than a null one.
				if (actionForm.getDisplayIdentifier() != null)
					actionForm.setDisplayIdentifierString("&displayIdentifier=" + actionForm.getDisplayIdentifier());
				else
					actionForm.setDisplayIdentifierString("");

				String chainId = actionForm.getChainId();
				// "0" counts as no chain, so any other existing chain id skips all path work and
				// keeps the form's chain.
				if (chainId == null || chainId.equals("0")) {
					String sFolderId = actionForm.getStartFolderId();

					Vector chainIds = new Vector();
					chainIds.addElement(sFolderId);

					PathHolder pathHolder = PathHolder.getInstance(request);
					chainId = pathHolder.getPathChainId(chainIds);

					actionForm.setChainId(chainId);

					if (actionForm.getFolderId() != null) {

						GlobalObjectClientBean folder = null;
						// A non-numeric folder id or a failed lookup is swallowed here. Folder
						// then stays null and the chain seeded from the start folder is kept.
						try {
							folder = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
						} catch (Exception e) {
						}

						// check if id in folderId is in chain and navigate to
						// path
						PathHelper pathHelper = new PathHelper();
						if (folder != null)
						{
							// A null or non-numeric start folder id throws here and ends in the
							// outer catch. A null result keeps the PathHolder chain set above.
							PathInfoBean pib = pathHelper.getPath(folder, request, new Long(sFolderId));
							if (pib != null) {
								actionForm.setChainId(pib.getChainId());
							}
						}

					}

				}
				actionForward = mapping.findForward("showFileManager");
			}

			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
}
