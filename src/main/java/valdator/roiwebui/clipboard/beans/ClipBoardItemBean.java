package valdator.roiwebui.clipboard.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * An object on a clipboard: the object, the folder it was taken from, and what pasting does
 * (0 copy, 1 cut = move, 2 link).
 */
public class ClipBoardItemBean {
	private GlobalObjectClientBean globalObject;
	private GlobalObjectClientBean folderObject;
	private int action;

	public GlobalObjectClientBean getGlobalObject() {
		return globalObject;
	}

	public void setGlobalObject(GlobalObjectClientBean globalObject) {
		this.globalObject = globalObject;
	}

	public GlobalObjectClientBean getFolderObject() {
		return folderObject;
	}

	public void setFolderObject(GlobalObjectClientBean folderObject) {
		this.folderObject = folderObject;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
