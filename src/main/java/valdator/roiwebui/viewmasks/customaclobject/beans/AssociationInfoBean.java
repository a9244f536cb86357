package valdator.roiwebui.viewmasks.customaclobject.beans;

/**
 * An object an ACL is (was) associated with, shown in the ACL's view mask: id, icon, path, and the
 * folder, start folder and chain id to open it.
 */
public class AssociationInfoBean {
	private String objectId;
	private String icon;
	private String path;
	private String folderId;
	private String startFolderId;
	private String chainId;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getStartFolderId() {
		return startFolderId;
	}

	public void setStartFolderId(String startFolderId) {
		this.startFolderId = startFolderId;
	}

	public String getChainId() {
		return chainId;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}
}
