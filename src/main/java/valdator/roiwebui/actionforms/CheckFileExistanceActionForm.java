package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the check whether a file name is taken in a folder (or among an object's parents).
 */
public class CheckFileExistanceActionForm extends ActionForm {
	private String objectId;
	private String folderId;
	private String name;
	private boolean hasWriteAccess;
	private boolean isExistant;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getHasWriteAccess() {
		return hasWriteAccess;
	}

	public void setHasWriteAccess(boolean hasWriteAccess) {
		this.hasWriteAccess = hasWriteAccess;
	}

	public boolean getIsExistant() {
		return isExistant;
	}

	public void setIsExistant(boolean isExistant) {
		this.isExistant = isExistant;
	}
}
