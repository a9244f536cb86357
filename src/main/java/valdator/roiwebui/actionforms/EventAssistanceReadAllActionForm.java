package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of marking all events read: whether to ask first, and the portal tab.
 */
public class EventAssistanceReadAllActionForm extends ActionForm {
	private boolean ask;
	private int portalTabNumber;

	public boolean getAsk() {
		return ask;
	}

	public void setAsk(boolean ask) {
		this.ask = ask;
	}

	public int getPortalTabNumber() {
		return portalTabNumber;
	}

	public void setPortalTabNumber(int portalTabNumber) {
		this.portalTabNumber = portalTabNumber;
	}
}
