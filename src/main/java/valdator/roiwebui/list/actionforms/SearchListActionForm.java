package valdator.roiwebui.list.actionforms;

/**
 * The form of a search list: the query, the area searched, whether hits are highlighted.
 */
public class SearchListActionForm extends BaseListActionForm {
	private String query;
	private String areaName;
	private boolean showHighlighting;
	private long searchCount;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public boolean getShowHighlighting() {
		return showHighlighting;
	}

	public void setShowHighlighting(boolean showHighlighting) {
		this.showHighlighting = showHighlighting;
	}

	public long getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(long searchCount) {
		this.searchCount = searchCount;
	}
}
