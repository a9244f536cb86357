package valdator.roiwebui.locking.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the lock actions (lock, lock for the session, unlock) on the selected objects.
 */
public class LockingActionForm extends ActionForm {
	private String objectIds;
	private int portalTabNumber = -1;

	public String getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(String objectIds) {
		this.objectIds = objectIds;
	}

	public int getPortalTabNumber() {
		return portalTabNumber;
	}

	public void setPortalTabNumber(int portalTabNumber) {
		this.portalTabNumber = portalTabNumber;
	}
}
