package valdator.roiwebui.portal.actionforms;

/**
 * A button of a window's control bar: the JavaScript action, icon, hint, the objects and folder it
 * acts on, and whether the user lacks the access (greyed).
 */
public class QuickActionBean {
	private String action;
	private String symbol;
	private String hintText;
	private String objectIds;
	private String folderId;
	private boolean noAccess;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getHintText() {
		return hintText;
	}

	public void setHintText(String hintText) {
		this.hintText = hintText;
	}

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

	public boolean getNoAccess() {
		return noAccess;
	}

	public void setNoAccess(boolean noAccess) {
		this.noAccess = noAccess;
	}
}
