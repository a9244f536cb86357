package valdator.roiwebui.portal.actionforms;

import java.util.Hashtable;

import org.apache.struts.action.ActionForm;

/**
 * Form of a portal tab: its text, the window it opens (description, size), the URL parameters of
 * the page it loads, and the objects, folder and quick action set it was opened for.
 */
public class TabActionForm extends ActionForm {
	private String tabText;
	private String windowDescription;
	private String windowWidth;
	private String windowHeight;
	private String urlParameters;
	private String objectIds;
	private String folderId;
	private String quickActionSet;
	private Hashtable parameters = new Hashtable();

	public String getTabText() {
		return tabText;
	}

	public void setTabText(String tabText) {
		this.tabText = tabText;
	}

	public String getWindowDescription() {
		return windowDescription;
	}

	public void setWindowDescription(String windowDescription) {
		this.windowDescription = windowDescription;
	}

	public String getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(String windowWidth) {
		this.windowWidth = windowWidth;
	}

	public String getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(String windowHeight) {
		this.windowHeight = windowHeight;
	}

	public String getUrlParameters() {
		return urlParameters;
	}

	public void setUrlParameters(String urlParameters) {
		this.urlParameters = urlParameters;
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

	public String getQuickActionSet() {
		return quickActionSet;
	}

	public void setQuickActionSet(String quickActionSet) {
		this.quickActionSet = quickActionSet;
	}

	public Hashtable getParameters() {
		return parameters;
	}

	public void setParameters(Hashtable parameters) {
		this.parameters = parameters;
	}
}
