package valdator.roiwebui.pagecontrol.actionforms;

import java.util.Hashtable;

import org.apache.struts.action.ActionForm;

/**
 * Form of MiniMaskLoader.jsp: a small mask window over the portal (its action, size, position,
 * how it closes) with the URL parameters of the mask.
 */
public class MiniMaskLoaderActionForm extends ActionForm {
	private String action;
	private String tabNumber;
	private String urlParameters;
	private String windowDescription;
	private String windowWidth;
	private String windowHeight;
	private String windowCloseButton;
	private String windowCloseOnDocumentClick;
	private String windowLoadLayer;
	private String windowPositon;
	private Hashtable parameters = new Hashtable();

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTabNumber() {
		return tabNumber;
	}

	public void setTabNumber(String tabNumber) {
		this.tabNumber = tabNumber;
	}

	public String getUrlParameters() {
		return urlParameters;
	}

	public void setUrlParameters(String urlParameters) {
		this.urlParameters = urlParameters;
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

	public String getWindowCloseButton() {
		return windowCloseButton;
	}

	public void setWindowCloseButton(String windowCloseButton) {
		this.windowCloseButton = windowCloseButton;
	}

	public String getWindowCloseOnDocumentClick() {
		return windowCloseOnDocumentClick;
	}

	public void setWindowCloseOnDocumentClick(String windowCloseOnDocumentClick) {
		this.windowCloseOnDocumentClick = windowCloseOnDocumentClick;
	}

	public String getWindowLoadLayer() {
		return windowLoadLayer;
	}

	public void setWindowLoadLayer(String windowLoadLayer) {
		this.windowLoadLayer = windowLoadLayer;
	}

	public String getWindowPositon() {
		return windowPositon;
	}

	public void setWindowPositon(String windowPositon) {
		this.windowPositon = windowPositon;
	}

	public Hashtable getParameters() {
		return parameters;
	}

	public void setParameters(Hashtable parameters) {
		this.parameters = parameters;
	}
}
