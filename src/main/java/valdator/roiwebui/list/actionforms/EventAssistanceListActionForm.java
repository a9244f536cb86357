package valdator.roiwebui.list.actionforms;

import valdator.roiwebui.minieditmasks.eventassistancefilter.beans.EventAssistanceFilterBean;

/**
 * The form of the event assistance list: the filter chosen and its text.
 */
public class EventAssistanceListActionForm extends BaseListActionForm {
	private EventAssistanceFilterBean filterBean;
	private String filterTextkey;

	public EventAssistanceFilterBean getFilterBean() {
		return filterBean;
	}

	public void setFilterBean(EventAssistanceFilterBean filterBean) {
		this.filterBean = filterBean;
	}

	public String getFilterTextkey() {
		return filterTextkey;
	}

	public void setFilterTextkey(String filterTextkey) {
		this.filterTextkey = filterTextkey;
	}
}
