package valdator.roiwebui.ajax.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the ajax object path search: the input and the search option (a query template with
 * $$QUERY$$).
 */
public class ObjectPathSearchActionForm extends ActionForm {
	private String query;
	private String searchOption;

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
}
