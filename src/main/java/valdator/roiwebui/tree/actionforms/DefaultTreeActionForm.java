package valdator.roiwebui.tree.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of a folder tree: the tree shown (start folder, display identifier), the node opened (its
 * id, chain id, the real object id) and the HTML of the tree; whether the list is to be reloaded.
 */
public class DefaultTreeActionForm extends ActionForm {
	private String id;
	private String startFolderId;
	private String chainId;
	private String openNodeId;
	private String realObjectId;
	private String displayIdentifier;
	private String displayIdentifierString;
	private String html;
	private boolean reloadList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getOpenNodeId() {
		return openNodeId;
	}

	public void setOpenNodeId(String openNodeId) {
		this.openNodeId = openNodeId;
	}

	public String getRealObjectId() {
		return realObjectId;
	}

	public void setRealObjectId(String realObjectId) {
		this.realObjectId = realObjectId;
	}

	public String getDisplayIdentifier() {
		return displayIdentifier;
	}

	public void setDisplayIdentifier(String displayIdentifier) {
		this.displayIdentifier = displayIdentifier;
	}

	public String getDisplayIdentifierString() {
		return displayIdentifierString;
	}

	public void setDisplayIdentifierString(String displayIdentifierString) {
		this.displayIdentifierString = displayIdentifierString;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public boolean getReloadList() {
		return reloadList;
	}

	public void setReloadList(boolean reloadList) {
		this.reloadList = reloadList;
	}
}
