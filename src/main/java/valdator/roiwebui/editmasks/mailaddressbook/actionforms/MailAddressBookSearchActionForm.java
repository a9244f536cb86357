package valdator.roiwebui.editmasks.mailaddressbook.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of the mail address book search: the query and the addresses found (MailAddressBookSearchItem).
 */
public class MailAddressBookSearchActionForm extends ActionForm {
	private String query;
	private ArrayList result;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public ArrayList getResult() {
		return result;
	}

	public void setResult(ArrayList result) {
		this.result = result;
	}
}
