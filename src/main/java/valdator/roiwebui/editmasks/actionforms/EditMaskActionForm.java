package valdator.roiwebui.editmasks.actionforms;

import valdator.roiwebui.actionforms.BaseWindowActionForm;
import valdator.roiwebui.editmasks.beans.TabInfoBean;

import java.util.ArrayList;

/**
 * Form of a mask with tabs: the objects and folders it was opened for, its tabs (numbered in the
 * order they are added), the tab shown and the session context of a chain of masks.
 */
public class EditMaskActionForm extends BaseWindowActionForm {
	private String objectIds = null;
	private String folderIds = null;
	private ArrayList tabs = new ArrayList();
	private int tabPosition = 0;
	private SessionContext sessionContext = null;

	/**
	 * Numbers the tab with its place and makes it know this form.
	 */
	public void addTab(TabInfoBean tabBean) {
		tabBean.setTabNumber(tabs.size());
		tabBean.setEditMaskActionForm(this);
		tabs.add(tabBean);
	}

	public ArrayList getTabs() {
		return tabs;
	}

	public void setTabs(ArrayList tabs) {
		this.tabs = tabs;
	}

	public int getTabPosition() {
		return tabPosition;
	}

	public void setTabPosition(int tabPosition) {
		this.tabPosition = tabPosition;
	}

	public String getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(String objectIds) {
		this.objectIds = objectIds;
	}

	public String getFolderIds() {
		return folderIds;
	}

	public void setFolderIds(String folderIds) {
		this.folderIds = folderIds;
	}

	public SessionContext getSessionContext() {
		return sessionContext;
	}

	public void setSessionContext(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}
}
