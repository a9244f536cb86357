package valdator.desk4web.address.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the CSV export of a mailing list: the list (folder id).
 */
public class D4wAddressExportCsvFromMailingListActionForm extends ActionForm
{
	private String folderId = null;

	public String getFolderId()
	{
		return this.folderId;
	}

	public void setFolderId(String folderId)
	{
		this.folderId = folderId;
	}
}
