package valdator.roiwebui.viewmasks.deletedobjects.beans;

import java.util.Date;

/**
 * An object deleted with a folder, shown in the trash's view mask: id, icon, name, indentation,
 * who deleted it and when, and whether it is the first of the list.
 */
public class DeletedObjectInfoBean {
	private String objectId;
	private String icon;
	private String name;
	private String spacer;
	private String deleteUserName;
	private Date deleteDate;
	private boolean first;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpacer() {
		return spacer;
	}

	public void setSpacer(String spacer) {
		this.spacer = spacer;
	}

	public String getDeleteUserName() {
		return deleteUserName;
	}

	public void setDeleteUserName(String deleteUserName) {
		this.deleteUserName = deleteUserName;
	}

	public Date getDeleteDate() {
		return deleteDate;
	}

	public void setDeleteDate(Date deleteDate) {
		this.deleteDate = deleteDate;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}
}
