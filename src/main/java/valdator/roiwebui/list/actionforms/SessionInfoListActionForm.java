package valdator.roiwebui.list.actionforms;

import valdator.roiwebui.editmasks.sessioninfoobject.beans.SessionInfoFilterBean;

/**
 * The form of the session list: its filter.
 */
public class SessionInfoListActionForm extends BaseListActionForm {
	private SessionInfoFilterBean filterBean;

	public SessionInfoFilterBean getFilterBean() {
		return filterBean;
	}

	public void setFilterBean(SessionInfoFilterBean filterBean) {
		this.filterBean = filterBean;
	}
}
