package valdator.desk4web.address.editmasks.d4waddressperson.actions;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load hook for the person main tab: for an existing address (objectIds names its container, as
 * for D4wAddressPersonMainTabSaveAction) the container is put into the edit mask context as
 * "containerObject", which the other tabs read, and the person's values into the fields.
 */
public class D4wAddressPersonMainTabLoadAction implements EditMaskLoadActionInterface {

	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		if ((actionForm.getObjectIds() != null) && (!actionForm.getObjectIds().equals("-1"))) {
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
			D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) sessionController.getGlobalObjectById(new Long(st.nextElement().toString()));
			editMaskContext.setAttribute("containerObject", containerObject);
			D4wAddressPersonClientBean personObject = containerObject.getD4wAddressPerson();
			actionForm.setAttribute("givenName", personObject.getGivenName());
			actionForm.setAttribute("familyName", personObject.getFamilyName());
			actionForm.setAttribute("maidenName", personObject.getMaidenName());
			actionForm.setAttribute("title", personObject.getTitle());
			actionForm.setAttribute("salutation", personObject.getSalutation());
			actionForm.setAttribute("welcomeMessage", personObject.getWelcomeMessage());
			actionForm.setAttribute("sex", personObject.getSex());
			actionForm.setAttribute("familyStatus", personObject.getFamilyStatus());
			// the save's form (yyyyMMdd); its default 1 January of year 1 stays empty
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			if ((personObject.getDateOfBirth() != null) && !personObject.getDateOfBirth().equals(sdf.parse("00010101"))) {
				actionForm.setAttribute("dateOfBirth", sdf.format(personObject.getDateOfBirth()));
			}
			actionForm.setAttribute("placeOfBirth", personObject.getPlaceOfBirth());
			actionForm.setAttribute("description", personObject.getDescription());
		}
		return null;
	}

	public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		return null;
	}
}
