/*
 * Builds the access-structure protocol for the check-ACL view. Starting from the folder named on
 * the form, FolderTreeAccessStructure works out the structure for the user or group returned by
 * getCheckAccessUser. Each resulting protocol bean then gets an HTML inset, a folder path with
 * icon, and the start and chain ids of its ACL object's path. The enriched list is stored on the
 * form as "resultList". When no user or group is set, a no-access mask is forwarded to instead.
 */
package valdator.roiwebui.viewmasks.checkaclstructuredobject.actions;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.FolderTreeAccessStructure;
import valdator.roi.ejb.common.FolderTreeDObjectAccessStructureProtocolBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.editmasks.actionforms.EditMaskNoAccessActionForm;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckAclStructureDObjectMainTabLoadAction implements ViewMaskLoadActionInterface {

	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionForward = null;
		if (actionForm.getFolderId() != null) {
			// The cast assumes the id names a folder; any other object type raises
			// ClassCastException here.
			FolderObjectClientBean startFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
			DirectoryObjectClientBean dObject = sessionController.getCheckAccessUser();
			// Without a user or group to check there is nothing to compute. A no-access form
			// carrying the message key is placed in the request, and the "showEditMaskNoAccess"
			// forward is returned; this is the method's only non-null result.
			if (dObject == null) {
				EditMaskNoAccessActionForm actionFormNA = new EditMaskNoAccessActionForm();
				actionFormNA.setMessage("valdator.roiwebui.checkaclstructuredobject.MissingUserOrGroup");
				request.setAttribute("EditMaskNoAccessActionForm", actionFormNA);
				return mapping.findForward("showEditMaskNoAccess");
			}
			FolderTreeAccessStructure ftas = new FolderTreeAccessStructure(sessionController);
			// The call's return value is not used; the protocol is read afterwards through
			// getResultList.
			ftas.getDObjectAccessStructure(startFolder, dObject);

			ArrayList resultList = ftas.getResultList();
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			PathHelper pathHelper = new PathHelper();
			if (resultList != null) {
				int len = resultList.size();
				for (int i = 0; i < len; i++) {
					FolderTreeDObjectAccessStructureProtocolBean pBean = (FolderTreeDObjectAccessStructureProtocolBean) resultList
							.get(i);
					// add inset
					int depth = pBean.getDepth();
					// Two non-breaking spaces are added per depth level, so depth 0 gives an empty
					// inset and depth 3 gives six &nbsp; entities.
					String inset = "";
					for (int d = 0; d < depth; d++) {
						inset += "&nbsp;&nbsp;";
					}
					pBean.setInset(inset);
					// set Folder Path
					try {
						PathInfoBean pathInfoBean = pathHelper.getPath(pBean.getFolderObject(), request);
						if (pathInfoBean != null) {
							pathInfoBean.setIcon(wrp.getSmallIcon(pBean.getFolderObject()));
						}
						pBean.setPathInfo(pathInfoBean);
					} catch (Exception e) {
						// ingoriere fehlerhafte Ordner, z.B. keine Berechtigung
					}
					// set ACL Path
					try {
						// The ACL object is looked up by the bean's ACL id; failures here are
						// swallowed in the same way as for the folder path.
						GlobalObjectClientBean aclObject = sessionController.getGlobalObjectById(pBean.getAclId());
						PathInfoBean pathInfoBean = pathHelper.getPath(aclObject, request);
						if (pathInfoBean != null) {
							pBean.setAclStartId(pathInfoBean.getStartFolderId());
							pBean.setAclChainId(pathInfoBean.getChainId());
						} else {
							// When no path can be built for the ACL object, its ACL id is cleared
							// rather than left without start and chain ids.
							pBean.setAclId(null);
						}
					} catch (Exception e) {
						// ingoriere fehlerhafte Objekte, z.B. keine Berechtigung
					}
				}
			}
			// Stored even when getResultList returned null, in which case the attribute is null.
			actionForm.setAttribute("resultList", resultList);
		}
		return null;
	}
}
