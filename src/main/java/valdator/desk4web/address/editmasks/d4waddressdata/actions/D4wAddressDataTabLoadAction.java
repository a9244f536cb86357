package valdator.desk4web.address.editmasks.d4waddressdata.actions;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load hook for the address data tab. It puts the postal address of the container held in the edit
 * mask context on the form, with the id of its address data object in dataId.
 */
public class D4wAddressDataTabLoadAction implements
        EditMaskLoadActionInterface {

    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) editMaskContext
                .getAttribute("containerObject");
        if (containerObject != null) {
            // Only the container's own address data is edited here, not one inherited from a
            // parent address.
            D4wAddressDataClientBean dataObject = containerObject.getMyD4wAddressData();
            if (dataObject != null) {
                actionForm.setAttribute("dataId", "" + dataObject.getId());
                actionForm.setAttribute("street", dataObject.getStreet1());
                actionForm.setAttribute("houseNumber", dataObject.getHouseNumber1());
                actionForm.setAttribute("zip", dataObject.getZip());
                actionForm.setAttribute("city", dataObject.getCity());
                actionForm.setAttribute("state", dataObject.getState());
                actionForm.setAttribute("country", dataObject.getCountry());
                actionForm.setAttribute("postBox", dataObject.getPostBox());
                actionForm.setAttribute("zipPostBox", dataObject.getZipPostBox());
                actionForm.setAttribute("cityPostBox", dataObject.getCityPostBox());
            }
        }
        return null;
    }

    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        return null;
    }

}
