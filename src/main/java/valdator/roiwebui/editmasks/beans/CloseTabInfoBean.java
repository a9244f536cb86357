package valdator.roiwebui.editmasks.beans;

import java.util.ArrayList;

/**
 * What the page shown after saving a mask does (request attribute "CloseTabInfoBean"): the tab
 * saved, the portal tab to refresh, whether to refresh it and to close the tab, the values handed
 * back to the opening page, and the object saved.
 */
public class CloseTabInfoBean {
	private String actualTabNumber;
	private String portalTabNumber;
	private boolean refresh;
	private boolean doClose = true;
	private ArrayList nextAttributes;
	private String objectId;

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

	public boolean getDoClose() {
		return doClose;
	}

	public void setDoClose(boolean doClose) {
		this.doClose = doClose;
	}

	public ArrayList getNextAttributes() {
		return nextAttributes;
	}

	public void setNextAttributes(ArrayList nextAttributes) {
		this.nextAttributes = nextAttributes;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
