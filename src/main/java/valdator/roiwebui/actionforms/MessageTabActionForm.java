package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of a tab that only shows a message (text key).
 */
public class MessageTabActionForm extends ActionForm {
	private String messageKey;

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
}
