package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of disconnecting sessions (SessionInfo object ids).
 */
public class DisconnectSessionActionForm extends ActionForm {
	private String objectIds;

	public String getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(String objectIds) {
		this.objectIds = objectIds;
	}
}
