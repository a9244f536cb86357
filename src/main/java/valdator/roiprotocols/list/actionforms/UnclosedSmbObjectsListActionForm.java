package valdator.roiprotocols.list.actionforms;

import valdator.roiprotocols.editmasks.unclosedsmbobjectsfilter.beans.UnclosedSmbObjectsFilterBean;
import valdator.roiwebui.list.actionforms.BaseListActionForm;

/**
 * The form of the list of unclosed SMB objects: its filter.
 */
public class UnclosedSmbObjectsListActionForm extends BaseListActionForm {

	private UnclosedSmbObjectsFilterBean filterBean;

	public UnclosedSmbObjectsFilterBean getFilterBean() {
		return filterBean;
	}

	public void setFilterBean(UnclosedSmbObjectsFilterBean filterBean) {
		this.filterBean = filterBean;
	}
}
