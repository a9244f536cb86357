package valdator.desk4web.address.editmasks.d4waddressphone.actions;

import valdator.desk4web.address.editmasks.d4waddressphone.beans.AddressPhoneBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load hook for the phone tab. It puts the phone numbers of the container held in the edit mask
 * context on the form as phoneList.
 */
public class D4wAddressPhoneTabLoadAction implements
        EditMaskLoadActionInterface {

    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) editMaskContext
                .getAttribute("containerObject");
        if (containerObject != null) {
            D4wAddressPhoneClientBean[] phones = containerObject
                    .getMyD4wAddressPhone(null, false);

            // As on the e-mail tab, null when there are no entries.
            ArrayList phoneList = null;
            if (phones != null && phones.length > 0) {
                phoneList = new ArrayList();
                int len = phones.length;
                for (int i = 0; i < len; i++) {
                    D4wAddressPhoneClientBean phoneObject = phones[i];
                    AddressPhoneBean phoneBean = new AddressPhoneBean();
                    // The id is stored as a string; the save action parses it back with new Long.
                    phoneBean.setPhoneId("" + phoneObject.getId());
                    phoneBean.setPhoneType(phoneObject.getType());
                    phoneBean.setCountryCode(phoneObject.getCountryCode());
                    phoneBean.setPrefix(phoneObject.getPrefix());
                    phoneBean.setNumber(phoneObject.getNumber());
                    phoneBean.setDirectAccess(phoneObject.getDirectAccess());
                    phoneBean.setDefaultNumber(phoneObject.getDefaultNumber());
                    phoneList.add(phoneBean);
                }
            }
            actionForm.setAttribute("phoneList", phoneList);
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
