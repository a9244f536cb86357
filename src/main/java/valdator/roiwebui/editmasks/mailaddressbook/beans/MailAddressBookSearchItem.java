package valdator.roiwebui.editmasks.mailaddressbook.beans;

/**
 * An address found in the mail address book: the object id, the address and the text listed.
 */
public class MailAddressBookSearchItem {
	private long id;
	private String emailAddressStr;
	private String listAddressStr;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEmailAddressStr() {
		return emailAddressStr;
	}

	public void setEmailAddressStr(String emailAddressStr) {
		this.emailAddressStr = emailAddressStr;
	}

	public String getListAddressStr() {
		return listAddressStr;
	}

	public void setListAddressStr(String listAddressStr) {
		this.listAddressStr = listAddressStr;
	}
}
