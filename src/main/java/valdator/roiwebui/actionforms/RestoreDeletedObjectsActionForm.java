package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of restoring objects from the trash into a folder.
 */
public class RestoreDeletedObjectsActionForm extends ActionForm {
	private String objectIds;
	private String folderId;
	private String portalTabNumber;
	private String parentTabNumber;

	public String getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(String objectIds) {
		this.objectIds = objectIds;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getPortalTabNumber() {
		return portalTabNumber;
	}

	public void setPortalTabNumber(String portalTabNumber) {
		this.portalTabNumber = portalTabNumber;
	}

	public String getParentTabNumber() {
		return parentTabNumber;
	}

	public void setParentTabNumber(String parentTabNumber) {
		this.parentTabNumber = parentTabNumber;
	}
}
