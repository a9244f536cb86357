package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form that keeps long id lists of a list selection under one id (collectItemsId).
 */
public class CollectListItemsActionForm extends ActionForm {
	private String objectIds;
	private String folderIds;
	private String eaIds;
	private String collectItemsId;

	public String getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(String objectIds) {
		this.objectIds = objectIds;
	}

	public String getFolderIds() {
		return folderIds;
	}

	public void setFolderIds(String folderIds) {
		this.folderIds = folderIds;
	}

	public String getEaIds() {
		return eaIds;
	}

	public void setEaIds(String eaIds) {
		this.eaIds = eaIds;
	}

	public String getCollectItemsId() {
		return collectItemsId;
	}

	public void setCollectItemsId(String collectItemsId) {
		this.collectItemsId = collectItemsId;
	}
}
