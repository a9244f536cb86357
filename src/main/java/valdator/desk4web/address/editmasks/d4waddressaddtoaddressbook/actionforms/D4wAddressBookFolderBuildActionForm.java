package valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.actionforms;

import java.util.ArrayList;
import org.apache.struts.action.ActionForm;

/**
 * Form of the folder tree of an address book: the book, and its folders found.
 */
public class D4wAddressBookFolderBuildActionForm extends ActionForm
{
	private Long addressBookId = null;
	private ArrayList result = null;

	public Long getAddressBookId()
	{
		return this.addressBookId;
	}

	public void setAddressBookId(Long addressBookId)
	{
		this.addressBookId = addressBookId;
	}

	public ArrayList getResult()
	{
		return this.result;
	}

	public void setResult(ArrayList result)
	{
		this.result = result;
	}
}
