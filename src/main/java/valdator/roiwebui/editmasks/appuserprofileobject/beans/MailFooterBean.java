package valdator.roiwebui.editmasks.appuserprofileobject.beans;

/**
 * A sender address of the user with its mail footer text (the masked address has '$' for '.', to
 * name a form field).
 */
public class MailFooterBean {
	private String fromAddress;
	private String fromAddressMasked;
	private boolean defaultFromAddress;
	private String mailFooterText;

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getFromAddressMasked() {
		return fromAddressMasked;
	}

	public void setFromAddressMasked(String fromAddressMasked) {
		this.fromAddressMasked = fromAddressMasked;
	}

	public boolean isDefaultFromAddress() {
		return defaultFromAddress;
	}

	public void setDefaultFromAddress(boolean defaultFromAddress) {
		this.defaultFromAddress = defaultFromAddress;
	}

	public String getMailFooterText() {
		return mailFooterText;
	}

	public void setMailFooterText(String mailFooterText) {
		this.mailFooterText = mailFooterText;
	}
}
