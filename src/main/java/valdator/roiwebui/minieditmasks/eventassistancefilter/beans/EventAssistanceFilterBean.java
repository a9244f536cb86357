package valdator.roiwebui.minieditmasks.eventassistancefilter.beans;

/**
 * The filter of the event assistance list (a filter name of the MetaDb's event assistance
 * settings).
 */
public class EventAssistanceFilterBean {
	private String filterName;

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}
}
