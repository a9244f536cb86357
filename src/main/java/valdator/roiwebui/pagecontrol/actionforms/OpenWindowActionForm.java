package valdator.roiwebui.pagecontrol.actionforms;

import valdator.roiwebui.portal.actionforms.TabActionForm;

/**
 * Form of OpenWindowAction.jsp: the URL a new browser window opens (with the URL parameters).
 */
public class OpenWindowActionForm extends TabActionForm {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
