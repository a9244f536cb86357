/*
 * Fills an access-control-list row in a fixed order: the base fill, which sets the inherited entry
 * bean and the shared flags, then the name, the shortened description and the admins-affected
 * resource key.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roiwebui.list.entrybeans.AccessControlListObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class AccessControlListObjectDisplayController extends DefaultDisplayController {

	public void fillEntryBean(final WebContext webContext, final ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillName();
		fillDescription();
		fillAdminsAffected();
	}

	/**
	 * Stores a resource key, not text, with the boolean appended, e.g.
	 * "valdator.roiwebui.rolelist.AdminsAffected.true". Any failure falls back to the ".false" key.
	 */
	public synchronized void fillAdminsAffected() {
		// The cast sits outside the try, so an entry bean of another type throws here instead of
		// falling back.
		AccessControlListObjectEntryBean entryBean = (AccessControlListObjectEntryBean) listEntryBean;
		try {
			AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) entryBean.getObject();
			entryBean.setAdminsAffected("valdator.roiwebui.rolelist.AdminsAffected." + acl.getAdminsAffected());
		} catch (Exception e) {
			entryBean.setAdminsAffected("valdator.roiwebui.rolelist.AdminsAffected." + false);
		}
	}
}
