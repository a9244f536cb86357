package valdator.roiwebui.pagecontrol.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of OpenDocumentAction.jsp: the document (id, name, path, download URL) to show and how.
 */
public class OpenDocumentActionForm extends ActionForm {
	private String objectId;
	private String objectIds;
	private String folderId;
	private String name;
	private String fullPath;
	private String url;
	private String quickActionSet;
	private boolean viewAsPdf;
	private boolean useViewFrame;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getQuickActionSet() {
		return quickActionSet;
	}

	public void setQuickActionSet(String quickActionSet) {
		this.quickActionSet = quickActionSet;
	}

	public boolean getViewAsPdf() {
		return viewAsPdf;
	}

	public void setViewAsPdf(boolean viewAsPdf) {
		this.viewAsPdf = viewAsPdf;
	}

	public boolean getUseViewFrame() {
		return useViewFrame;
	}

	public void setUseViewFrame(boolean useViewFrame) {
		this.useViewFrame = useViewFrame;
	}
}
