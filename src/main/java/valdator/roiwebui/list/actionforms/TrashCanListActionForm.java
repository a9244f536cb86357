package valdator.roiwebui.list.actionforms;

import valdator.roiwebui.editmasks.trashcanfilter.beans.TrashCanFilterBean;

/**
 * The form of the trash list: its filter and the number of objects in the trash.
 */
public class TrashCanListActionForm extends BaseListActionForm {
	private TrashCanFilterBean filterBean;
	private String totalObjectsCount;

	public TrashCanFilterBean getFilterBean() {
		return filterBean;
	}

	public void setFilterBean(TrashCanFilterBean filterBean) {
		this.filterBean = filterBean;
	}

	public String getTotalObjectsCount() {
		return totalObjectsCount;
	}

	public void setTotalObjectsCount(String totalObjectsCount) {
		this.totalObjectsCount = totalObjectsCount;
	}
}
