package valdator.roiwebui.clipboard.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the clipboard actions on selected objects (cut, delete, remove from role ...): the objects,
 * their folder(s) ("-1" with folderIds when they lie in several), a collected id list, whether to
 * ask first, the answer to "ask again", and the portal tab.
 */
public class ClipBoardActionForm extends ActionForm {
	private String objectIds;
	private String folderId;
	private String folderIds;
	private String collectItemsId;
	private boolean ask;
	private String askChecked = "false";
	private int portalTabNumber = -1;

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

	public String getFolderIds() {
		return folderIds;
	}

	public void setFolderIds(String folderIds) {
		this.folderIds = folderIds;
	}

	public String getCollectItemsId() {
		return collectItemsId;
	}

	public void setCollectItemsId(String collectItemsId) {
		this.collectItemsId = collectItemsId;
	}

	public boolean isAsk() {
		return ask;
	}

	public void setAsk(boolean ask) {
		this.ask = ask;
	}

	public String getAskChecked() {
		return askChecked;
	}

	public void setAskChecked(String askChecked) {
		this.askChecked = askChecked;
	}

	public int getPortalTabNumber() {
		return portalTabNumber;
	}

	public void setPortalTabNumber(int portalTabNumber) {
		this.portalTabNumber = portalTabNumber;
	}
}
