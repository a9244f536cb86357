/*
 * Lists the deleted objects associated with an access control list. The first object id on the
 * form is resolved and cast to AccessControlListObjectClientBean. Each object from its
 * getAllDeletedObjects result becomes one AssociationInfoBean, and the list is stored on the form
 * as "allAssociatedDeleted". An entry's location comes from the start folder in the
 * FolderDeleteRelationObjectUnDoBean that FolderDeleteRelationObjectUtils returns for that object,
 * not from the object's parents.
 */
package valdator.roiwebui.viewmasks.customaclobject.actions;

import valdator.roi.common.beans.FolderDeleteRelationObjectUnDoBean;
import valdator.roi.common.utils.FolderDeleteRelationObjectUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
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

public class CustomAclAssociationDeletedTabLoadAction implements ViewMaskLoadActionInterface {

	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionForward = null;
		if (actionForm.getObjectIds() != null) {
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			WebHelper webHelper = new WebHelper();
			WebContext webContext = WebContext.getInstance(request);
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
			// Only the first comma-separated token is used. An empty string makes nextElement
			// throw NoSuchElementException, and a non-numeric token makes the Long constructor
			// throw NumberFormatException.
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));
			// The cast throws ClassCastException if the id does not belong to an access control
			// list object.
			GlobalObjectClientBean[] objects = ((AccessControlListObjectClientBean) globalObject).getAllDeletedObjects();
			ArrayList allAssociatedDeletedList = new ArrayList();
			if (objects != null) {
				PathHelper pathHelper = new PathHelper();
				int objectLen = objects.length;
				for (int i = 0; i < objectLen; i++) {
					String icon = wrp.getSmallIcon(objects[i]);
					String oId = objects[i].getId().toString();
					FolderDeleteRelationObjectUtils fdroUtil = new FolderDeleteRelationObjectUtils();
					FolderDeleteRelationObjectUnDoBean unDoBean = fdroUtil.getFolderDeleteRelationObjectUnDoBean(objects[i]);
					PathInfoBean pathInfoBean = null;
					// Without a start folder, pathInfoBean stays null, and the chain, folder and
					// start folder ids of the entry are set to null.
					if (unDoBean.getStartFolder() != null) {
						pathInfoBean = pathHelper.getPath(unDoBean.getStartFolder(), request);
					}
					AssociationInfoBean associationInfoBean = new AssociationInfoBean();
					associationInfoBean.setIcon(icon);
					associationInfoBean.setObjectId(oId);
					associationInfoBean.setChainId(pathInfoBean == null ? null : pathInfoBean.getChainId());
					associationInfoBean.setFolderId(pathInfoBean == null ? null : pathInfoBean.getFolderId());
					associationInfoBean.setStartFolderId(pathInfoBean == null ? null : pathInfoBean.getStartFolderId());
					// With no path the entry is just "/" plus the display name, such as "/Report".
					// If getPath returned "/Projects/Old", the entry would be
					// "/Projects/Old/Report".
					String pathWithName = (pathInfoBean == null ? "" : pathInfoBean.getPath()) + "/" + webHelper.getObjectDisplayName(webContext, objects[i]);
					associationInfoBean.setPath(pathWithName);
					allAssociatedDeletedList.add(associationInfoBean);
				}
			}
			// Set even when getAllDeletedObjects returns null, in which case the list is empty.
			actionForm.setAttribute("allAssociatedDeleted", allAssociatedDeletedList);
		}
		return null;
	}
}
