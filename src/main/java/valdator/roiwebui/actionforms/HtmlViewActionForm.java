package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the HTML view of documents: the objects and the id of the view made.
 */
public class HtmlViewActionForm extends ActionForm {
	private String objectIds;
	private String forwardId;

	public String getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(String objectIds) {
		this.objectIds = objectIds;
	}

	public String getForwardId() {
		return forwardId;
	}

	public void setForwardId(String forwardId) {
		this.forwardId = forwardId;
	}
}
