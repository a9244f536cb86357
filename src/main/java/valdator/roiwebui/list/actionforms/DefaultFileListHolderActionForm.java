/*
 * Holds a file list's attachment flag and passes it to the list form before the base class copies
 * the shared list values.
 */
package valdator.roiwebui.list.actionforms;

public class DefaultFileListHolderActionForm extends BaseListHolderActionForm {

	public DefaultFileListHolderActionForm() {

	}

	private boolean hasAttachments = false;

	/**
	 * @return the hasAttachments
	 */
	public boolean getHasAttachments() {
		return this.hasAttachments;
	}

	/**
	 * @param hasAttachments the hasAttachments to set
	 */
	public void setHasAttachments(boolean hasAttachments) {
		this.hasAttachments = hasAttachments;
	}

	/**
	 * The argument must be a DefaultFileListActionForm, or the cast throws ClassCastException.
	 */
	public void copyValues(BaseListActionForm actionForm) {
		((DefaultFileListActionForm)actionForm).setHasAttachments(getHasAttachments());
		super.copyValues(actionForm);
	}
}
