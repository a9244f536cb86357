package valdator.roiwebui.editmasks.mailobject.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of appending the mail footer of a sender address.
 */
public class MailObjectAppendFooterActionForm extends ActionForm {
	private String fromAddress;
	private String footerText;

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getFooterText() {
		return footerText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}
}
