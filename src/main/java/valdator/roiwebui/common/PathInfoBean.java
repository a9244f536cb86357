package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * The path of an object as the UI shows and opens it: the path text, the folder, the start folder
 * of its area and the chain id of the folders in between (PathHolder), the icon, the row shading.
 */
public class PathInfoBean {
	private String path;
	private String folderId;
	private String startFolderId;
	private String chainId;
	private String icon;
	private boolean isInterlaced;
	private GlobalObjectClientBean globalObject;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean getIsInterlaced() {
		return isInterlaced;
	}

	public void setIsInterlaced(boolean isInterlaced) {
		this.isInterlaced = isInterlaced;
	}

	public GlobalObjectClientBean getGlobalObject() {
		return globalObject;
	}

	public void setGlobalObject(GlobalObjectClientBean globalObject) {
		this.globalObject = globalObject;
	}
}
