package valdator.roiwebui.editmasks.wizard.chooseuser.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of the user search of the wizard: the query and the users found (UserSearchItem).
 */
public class UserSearchActionForm extends ActionForm {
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
