package valdator.roiwebui.list.entrybeans;

/**
 * A row of a mail: sender, senders and recipients (shown and as written), deleted and flagged.
 */
public class MailObjectEntryBean extends DefaultEntryBean {
	private String sender;
	private String fromAddress;
	private String orgFromAddress;
	private String toAddress;
	private String orgToAddress;
	private boolean deleted;
	private boolean flagged;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getOrgFromAddress() {
		return orgFromAddress;
	}

	public void setOrgFromAddress(String orgFromAddress) {
		this.orgFromAddress = orgFromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getOrgToAddress() {
		return orgToAddress;
	}

	public void setOrgToAddress(String orgToAddress) {
		this.orgToAddress = orgToAddress;
	}

	public boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean getFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public MailObjectEntryBean(Object object) {
		super(object);
	}
}
