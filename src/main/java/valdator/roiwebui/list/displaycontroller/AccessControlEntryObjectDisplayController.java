/*
 * Fills an access-control-entry list row once per entry bean. It reads the grantee directory
 * object from the entry and sets the grantee's icon, a revoked flag and one permission-bundle
 * flag. It then copies the name, date and a shortened description, plus full name and folder path
 * data for users only. It does not call the base class fill, and it keeps its own entry-bean
 * field, which its setEntryBean sets; the inherited configurator is handed to the path lookup.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.list.entrybeans.AccessControlEntryObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class AccessControlEntryObjectDisplayController extends DefaultDisplayController {

	private AccessControlEntryObjectEntryBean listEntryBean = null;

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		setEntryBean(entryBean);
		// The loaded flag is set only at the very end, so an entry is filled once; if any step
		// throws, the flag stays false and the next call starts over.
		if (!listEntryBean.isLoaded()) {
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			AccessControlEntryObjectClientBean aceObject = (AccessControlEntryObjectClientBean) listEntryBean.getObject();
			DirectoryObjectClientBean dirObject = aceObject.getGrantee();
			String smallIcon = wrp.getSmallIcon(dirObject);
			entryBean.setSymbol(smallIcon);

			// Revoked is simply the inverse of granted.
			listEntryBean.setRevoked(!aceObject.getGranted());

			// permission bundle of the entry
			PermissionBundleObjectClientBean[] pbObjects = aceObject.getPermissionBundleObjects();
			// Only the first bundle counts: all five flags are cleared, then at most one is set by
			// exact name match. An unknown name leaves all five false, while a null or empty array
			// leaves the earlier flag values untouched.
			if (pbObjects != null && pbObjects.length > 0) {
				String pb = aceObject.getPermissionBundleObjects()[0].getName();
				listEntryBean.setPbRead(false);
				listEntryBean.setPbWrite(false);
				listEntryBean.setPbProtected(false);
				listEntryBean.setPbCheckOut(false);
				listEntryBean.setPbAll(false);
				if (pb.equals("AG_PB_READ"))
					listEntryBean.setPbRead(true);
				else if (pb.equals("AG_PB_WRITE"))
					listEntryBean.setPbWrite(true);
				else if (pb.equals("AG_PB_PROTECTED"))
					listEntryBean.setPbProtected(true);
				else if (pb.equals("AG_PB_CHECK_OUT"))
					listEntryBean.setPbCheckOut(true);
				else if (pb.equals("AG_PB_ALL"))
					listEntryBean.setPbAll(true);
			}

			// Fill other values
			listEntryBean.setGuId(dirObject.getId().intValue());
			listEntryBean.setName(dirObject.getName());
			listEntryBean.setDate(dirObject.getLastModifyDate());

			// Only users get a full name and folder data; the first parent is taken as the folder,
			// and its id is stored as text.
			if (dirObject instanceof DirectoryUserObjectClientBean) {
				// Fullname + Path
				RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
				listEntryBean.setFullname(webUIHelper.getFullName(webContext, (DirectoryUserObjectClientBean) dirObject));
				PathHelper pathHelper = new PathHelper();
				PathInfoBean pathInfoBean = pathHelper.getPath(dirObject.getParents()[0], configurator, webContext);
				listEntryBean.setGuFolderId(dirObject.getParents()[0].getId() + "");
				listEntryBean.setGuStartFolderId(pathInfoBean.getStartFolderId());
				listEntryBean.setGuChainId(pathInfoBean.getChainId());
			} else {
				listEntryBean.setFullname("");
				listEntryBean.setGuFolderId("");
				listEntryBean.setGuStartFolderId("");
				listEntryBean.setGuChainId("");
			}

			// cut description to 40 chars
			String description = dirObject.getDescription();
			// Descriptions over 40 characters keep their first 40 plus "...", e.g. 45 characters
			// become 43; exactly 40 stay as they are, and null becomes empty.
			if (description != null) {
				if (description.length() > 40) {
					description = description.substring(0, 40) + "...";
				}
			} else {
				description = "";
			}
			listEntryBean.setDescription(description);
			listEntryBean.setLoaded(true);
		}
	}

	/**
	 * The cast means a bean of another type fails with a ClassCastException; only this class's own
	 * field is set, not the inherited one.
	 */
	public void setEntryBean(final ListEntryBean entryBean) {
		this.listEntryBean = (AccessControlEntryObjectEntryBean) entryBean;
	}

}
