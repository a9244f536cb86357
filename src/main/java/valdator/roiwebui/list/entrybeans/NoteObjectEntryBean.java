package valdator.roiwebui.list.entrybeans;

/**
 * A row of a note: its text, owner, creator, recipients (null until read) and whether it is for the login user.
 */
public class NoteObjectEntryBean extends DefaultEntryBean {
	private String content;
	private String owner;
	private String creator;
	private String recipients;
	private String forCurrentUser;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getForCurrentUser() {
		return forCurrentUser;
	}

	public void setForCurrentUser(String forCurrentUser) {
		this.forCurrentUser = forCurrentUser;
	}

	public NoteObjectEntryBean(Object object) {
		super(object);
	}
}
