/*
 * Fills the organisation/department tab of the person edit mask from the address info of the
 * container stored in the EditMaskContext under "containerObject". The post-load step does
 * nothing.
 */
package valdator.desk4web.address.editmasks.d4waddressperson.actions;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressInfoClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressPersonOrgaDepartTabLoadAction implements
		EditMaskLoadActionInterface {

	public D4wAddressPersonOrgaDepartTabLoadAction() {
		super();
	}

	public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping)
			throws Exception {
		ActionForward actionForward = null;
		D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) editMaskContext.getAttribute("containerObject");
		// If there is no container, or it has no address info, the form is left unchanged.
		if (containerObject != null) {
			D4wAddressInfoClientBean addressInfo = containerObject.getD4wAddressInfo();
			if (addressInfo != null) {
				// The id and the activity rate are turned into their string form by concatenation
				// with an empty string, so an id of 12 is stored as "12".
				actionForm.setAttribute("addressInfoId", ""+addressInfo.getId());
				actionForm.setAttribute("jobTitle", addressInfo.getJobTitle());
				actionForm.setAttribute("activityRate", ""+addressInfo.getActivityRate());
				
			}
		}
		return null;
	}

	/**
	 * No work is done after loading, and null is returned.
	 */
	public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping)
			throws Exception {
		return null;
	}

}
