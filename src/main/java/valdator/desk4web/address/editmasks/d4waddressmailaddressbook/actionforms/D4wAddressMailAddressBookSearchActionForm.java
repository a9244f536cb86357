package valdator.desk4web.address.editmasks.d4waddressmailaddressbook.actionforms;

import java.util.ArrayList;
import org.apache.struts.action.ActionForm;

/**
 * Form of the address book search of the mail mask: the query and the addresses found.
 */
public class D4wAddressMailAddressBookSearchActionForm extends ActionForm
{
	private String query = null;
	private ArrayList result = null;

	public String getQuery()
	{
		return this.query;
	}

	public void setQuery(String query)
	{
		this.query = query;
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
