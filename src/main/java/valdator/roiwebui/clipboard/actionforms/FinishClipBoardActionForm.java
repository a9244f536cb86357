package valdator.roiwebui.clipboard.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the page shown when a clipboard action is done: the portal tab and whether it reloads.
 */
public class FinishClipBoardActionForm extends ActionForm {
	private int portalTabNumber = -1;
	private boolean reloadTab;

	public int getPortalTabNumber() {
		return portalTabNumber;
	}

	public void setPortalTabNumber(int portalTabNumber) {
		this.portalTabNumber = portalTabNumber;
	}

	public boolean getReloadTab() {
		return reloadTab;
	}

	public void setReloadTab(boolean reloadTab) {
		this.reloadTab = reloadTab;
	}
}
