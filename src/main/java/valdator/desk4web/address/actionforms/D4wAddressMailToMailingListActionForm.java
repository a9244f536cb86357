package valdator.desk4web.address.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the mail to a mailing list: the list (folder id) and the address the mail goes to.
 */
public class D4wAddressMailToMailingListActionForm extends ActionForm
{
	private String folderId = null;
	private String mailingList = null;

	public String getFolderId()
	{
		return this.folderId;
	}

	public void setFolderId(String folderId)
	{
		this.folderId = folderId;
	}

	public String getMailingList()
	{
		return this.mailingList;
	}

	public void setMailingList(String mailingList)
	{
		this.mailingList = mailingList;
	}
}
