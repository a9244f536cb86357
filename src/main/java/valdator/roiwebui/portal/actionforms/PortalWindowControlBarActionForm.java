package valdator.roiwebui.portal.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of a window's control bar: the quick action set and the objects and folder it works on,
 * the buttons made (QuickActionBean), the window's title and hint text.
 */
public class PortalWindowControlBarActionForm extends ActionForm {
	private String quickActionSet;
	private String objectIds;
	private String folderId;
	private String windowDescription;
	private String hintText;
	private ArrayList quickActions;

	public String getQuickActionSet() {
		return quickActionSet;
	}

	public void setQuickActionSet(String quickActionSet) {
		this.quickActionSet = quickActionSet;
	}

	public String getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(String objectIds) {
		this.objectIds = objectIds;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getWindowDescription() {
		return windowDescription;
	}

	public void setWindowDescription(String windowDescription) {
		this.windowDescription = windowDescription;
	}

	public String getHintText() {
		return hintText;
	}

	public void setHintText(String hintText) {
		this.hintText = hintText;
	}

	public ArrayList getQuickActions() {
		return quickActions;
	}

	public void setQuickActions(ArrayList quickActions) {
		this.quickActions = quickActions;
	}
}
