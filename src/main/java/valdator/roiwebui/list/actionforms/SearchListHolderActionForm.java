package valdator.roiwebui.list.actionforms;

/**
 * The form a search list page posts: the query (and the query as shown), the area searched, and
 * whether the highlighting was switched. copyValues hands the query and area on to the search list.
 */
public class SearchListHolderActionForm extends BaseListHolderActionForm {
	private String query;
	private String displayQuery;
	private String areaName;
	private boolean changeHighlighting;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getDisplayQuery() {
		return displayQuery;
	}

	public void setDisplayQuery(String displayQuery) {
		this.displayQuery = displayQuery;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public boolean isChangeHighlighting() {
		return changeHighlighting;
	}

	public void setChangeHighlighting(boolean changeHighlighting) {
		this.changeHighlighting = changeHighlighting;
	}

	/**
	 * The list form must be a SearchListActionForm.
	 */
	@Override
	public void copyValues(BaseListActionForm actionForm) {
		SearchListActionForm searchListForm = (SearchListActionForm) actionForm;
		if (query != null) {
			searchListForm.setQuery(query);
		}
		if (areaName != null) {
			searchListForm.setAreaName(areaName);
		}
		super.copyValues(actionForm);
	}
}
