package valdator.roiwebui.pagecontrol.actionforms;

import valdator.roiwebui.portal.actionforms.TabActionForm;

/**
 * Form of a background process: the action it runs, the message shown meanwhile and the portal tab.
 */
public class BackgroundProcessLoaderActionForm extends TabActionForm {
	private String action;
	private String message;
	private String tabNumber;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTabNumber() {
		return tabNumber;
	}

	public void setTabNumber(String tabNumber) {
		this.tabNumber = tabNumber;
	}
}
