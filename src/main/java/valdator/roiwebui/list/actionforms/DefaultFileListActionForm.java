package valdator.roiwebui.list.actionforms;

/**
 * The form of a folder's list: whether the folder has attachments.
 */
public class DefaultFileListActionForm extends BaseListActionForm {
	private boolean hasAttachments;

	public boolean getHasAttachments() {
		return hasAttachments;
	}

	public void setHasAttachments(boolean hasAttachments) {
		this.hasAttachments = hasAttachments;
	}
}
