package valdator.roiwebui.minieditmasks.eventassistancefilter.beans;

/**
 * A filter offered for the event assistance list: name, text and whether it is the one chosen.
 */
public class FilterListBean {
	private String filterName;
	private String filterTextkey;
	private boolean active;

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getFilterTextkey() {
		return filterTextkey;
	}

	public void setFilterTextkey(String filterTextkey) {
		this.filterTextkey = filterTextkey;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
