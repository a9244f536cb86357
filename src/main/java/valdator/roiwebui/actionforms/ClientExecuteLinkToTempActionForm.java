package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of linking a document into the user's temporary folder for the client.
 */
public class ClientExecuteLinkToTempActionForm extends ActionForm {
	private String objectId;
	private boolean forceLink;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public boolean isForceLink() {
		return forceLink;
	}

	public void setForceLink(boolean forceLink) {
		this.forceLink = forceLink;
	}
}
