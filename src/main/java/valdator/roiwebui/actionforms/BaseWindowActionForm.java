package valdator.roiwebui.actionforms;

/**
 * A form of a page shown in a portal window: the number of the portal tab it was opened from, its
 * own tab number, the window's id and the folder it works in.
 */
public class BaseWindowActionForm extends ValdatorActionForm {
	private String portalTabNumber = null;
	private String myTabNumber = null;
	private String windowId = null;
	private String folderId = null;

	public String getPortalTabNumber() {
		return portalTabNumber;
	}

	public void setPortalTabNumber(String portalTabNumber) {
		this.portalTabNumber = portalTabNumber;
	}

	public String getMyTabNumber() {
		return myTabNumber;
	}

	public void setMyTabNumber(String myTabNumber) {
		this.myTabNumber = myTabNumber;
	}

	public String getWindowId() {
		return windowId;
	}

	public void setWindowId(String windowId) {
		this.windowId = windowId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}
}
