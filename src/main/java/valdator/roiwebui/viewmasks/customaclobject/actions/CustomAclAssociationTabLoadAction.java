/*
 * Lists every folder path at which objects associated with the selected object appear. The first
 * form object id is resolved, and its rightward relation objects of the
 * FirstAssociatedRelationObjectClientBean class are fetched. For each parent folder of each such
 * object, an AssociationInfoBean with icon, ids and path plus display name is added. An empty
 * AssociationInfoBean follows each object's entries, and the list goes onto the form as
 * "allAssociatedPaths".
 */
package valdator.roiwebui.viewmasks.customaclobject.actions;

import valdator.roi.ejb.client.beans.FirstAssociatedRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.customaclobject.beans.AssociationInfoBean;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CustomAclAssociationTabLoadAction implements ViewMaskLoadActionInterface {

	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionForward = null;
		if (actionForm.getObjectIds() != null) {
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			WebHelper webHelper = new WebHelper();
			WebContext webContext = WebContext.getInstance(request);
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
			// Only the first comma-separated token is used; an empty string or a non-numeric token
			// throws before anything is stored.
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));
			GlobalObjectClientBean[] objects = globalObject.getRightwardRelationObjects(FirstAssociatedRelationObjectClientBean.CLASS_NAME);
			ArrayList allAssociatedPathsList = new ArrayList();
			if (objects != null) {
				PathHelper pathHelper = new PathHelper();
				int objectLen = objects.length;
				for (int i = 0; i < objectLen; i++) {
					FolderObjectClientBean[] parents = objects[i].getParents();
					// An object whose parents are null adds nothing, not even the empty bean.
					if (parents != null) {
						// The icon and id are computed once per object and shared by all of its
						// parent entries.
						String icon = wrp.getSmallIcon(objects[i]);
						String oId = objects[i].getId().toString();
						int parentsLen = parents.length;
						for (int j = 0; j < parentsLen; j++) {
							PathInfoBean pathInfoBean = pathHelper.getPath(parents[j], request);
							// A parent folder without a path is skipped, so an object can
							// contribute fewer entries than it has parents.
							if (pathInfoBean == null) continue;
							AssociationInfoBean associationInfoBean = new AssociationInfoBean();
							associationInfoBean.setIcon(icon);
							associationInfoBean.setObjectId(oId);
							associationInfoBean.setChainId(pathInfoBean.getChainId());
							associationInfoBean.setFolderId(pathInfoBean.getFolderId());
							associationInfoBean.setStartFolderId(pathInfoBean.getStartFolderId());
							String pathWithName = pathInfoBean.getPath() + "/" + webHelper.getObjectDisplayName(webContext, objects[i]);
							associationInfoBean.setPath(pathWithName);
							allAssociatedPathsList.add(associationInfoBean);
						}
						// Appended after each object's entries, so an object in two folders yields
						// two filled entries followed by one empty one. This happens even when
						// every parent was skipped.
						AssociationInfoBean trenner = new AssociationInfoBean();
						allAssociatedPathsList.add(trenner);
					}
				}
			}
			// Set even when no relation objects were found, in which case the list is empty.
			actionForm.setAttribute("allAssociatedPaths", allAssociatedPathsList);
		}
		return null;
	}
}
