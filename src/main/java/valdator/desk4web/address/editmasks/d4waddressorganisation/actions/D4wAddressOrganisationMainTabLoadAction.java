package valdator.desk4web.address.editmasks.d4waddressorganisation.actions;

import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load hook for the organisation main tab: for an existing organisation (objectIds names it, as for
 * D4wAddressOrganisationMainTabSaveAction) its container is put into the edit mask context as
 * "containerObject", which the other tabs read, and the organisation's values into the fields.
 */
public class D4wAddressOrganisationMainTabLoadAction implements EditMaskLoadActionInterface {

	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		if ((actionForm.getObjectIds() != null) && (!actionForm.getObjectIds().equals("-1"))) {
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
			D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) sessionController.getGlobalObjectById(new Long(st.nextElement().toString()));
			editMaskContext.setAttribute("containerObject", organisationObject.getD4wAddressContainer());
			actionForm.setAttribute("name", organisationObject.getName());
			actionForm.setAttribute("additionalName1", organisationObject.getAdditionalName1());
			actionForm.setAttribute("additionalName2", organisationObject.getAdditionalName2());
			actionForm.setAttribute("customerNumber", organisationObject.getCustomerNumber());
			actionForm.setAttribute("taxNumber", organisationObject.getTaxNumber());
			actionForm.setAttribute("salesTaxIdentificationNumber", organisationObject.getSalesTaxIdentificationNumber());
			actionForm.setAttribute("description", organisationObject.getDescription());
		}
		return null;
	}

	public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		return null;
	}
}
