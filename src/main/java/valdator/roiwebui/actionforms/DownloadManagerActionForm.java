/*
 * Holds the values a download window form carries between request and view: a tab number, object
 * ids kept as one string, a raw list of files and a target, each read and written through a plain
 * getter and setter with no checks.
 */
package valdator.roiwebui.actionforms;

import java.util.ArrayList;

public class DownloadManagerActionForm extends BaseWindowActionForm {
	private String tabNumber;

	private String objectIds;

	private ArrayList files;

	private String target;

	public String getTabNumber() {
		return tabNumber;
	}

	public void setTabNumber(String tabNumber) {
		this.tabNumber = tabNumber;
	}

	public String getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(String objectIds) {
		this.objectIds = objectIds;
	}

	public ArrayList getFiles() {
		return files;
	}

	public void setFiles(ArrayList files) {
		this.files = files;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
