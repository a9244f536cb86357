package valdator.roiwebui.viewmasks.directoryobject.beans;

/**
 * An object a user or group has access to, shown in its view mask: id, icon, name, path (with the
 * folder, start folder and chain id to open it), the permissions and a separator mark.
 */
public class AssociationInfoBean {
	private String objectId;
	private String icon;
	private String name;
	private String path;
	private String permissions;
	private String trenner;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getTrenner() {
		return trenner;
	}

	public void setTrenner(String trenner) {
		this.trenner = trenner;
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
