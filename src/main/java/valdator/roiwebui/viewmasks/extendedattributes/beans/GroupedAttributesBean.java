package valdator.roiwebui.viewmasks.extendedattributes.beans;

import java.util.ArrayList;

/**
 * A group of extended attributes shown in the view mask (or the attributes outside a group).
 */
public class GroupedAttributesBean {
	private String displayName;
	private boolean isGroup;
	private ArrayList attributes;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public ArrayList getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList attributes) {
		this.attributes = attributes;
	}
}
