package valdator.roiwebui.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of the object path search: the query, the search option (a query template with $$QUERY$$)
 * and the objects found (ObjectPathSearchItem).
 */
public class ObjectPathSearchActionForm extends ActionForm {
	private String query;
	private String searchOption;
	private ArrayList<ObjectPathSearchItem> result;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getSearchOption() {
		return searchOption;
	}

	public void setSearchOption(String searchOption) {
		this.searchOption = searchOption;
	}

	public ArrayList<ObjectPathSearchItem> getResult() {
		return result;
	}

	public void setResult(ArrayList<ObjectPathSearchItem> result) {
		this.result = result;
	}
}
