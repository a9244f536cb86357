package valdator.roiwebui.viewmasks.beans;

/**
 * What the page shown after a view mask's action does (request attribute "CloseTabInfoBean"): the
 * tab to close, the portal tab to refresh and whether to refresh it.
 */
public class CloseTabInfoBean {
	private String actualTabNumber;
	private String portalTabNumber;
	private boolean refresh;

	public String getActualTabNumber() {
		return actualTabNumber;
	}

	public void setActualTabNumber(String actualTabNumber) {
		this.actualTabNumber = actualTabNumber;
	}

	public String getPortalTabNumber() {
		return portalTabNumber;
	}

	public void setPortalTabNumber(String portalTabNumber) {
		this.portalTabNumber = portalTabNumber;
	}

	public boolean getRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
}
