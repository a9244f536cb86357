package valdator.roiwebui.portal.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of the portal's main page: the names of its frames (one per portal tab).
 */
public class PortalMainActionForm extends ActionForm {
	private ArrayList iframes;

	public ArrayList getIframes() {
		return iframes;
	}

	public void setIframes(ArrayList iframes) {
		this.iframes = iframes;
	}
}
