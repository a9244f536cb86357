/*
 * Fills the e-mail tab of an address edit mask from the address container stored in the edit mask
 * context. preLoadTabValues reads "containerObject" from the context and runs two lookups on it.
 * The first sets the form flag "hasDefaultEmail", and the second is copied into a list of
 * AddressEmailBean objects under the form attribute "emailList". postLoadTabValues does nothing,
 * and both methods return null.
 */
package valdator.desk4web.address.editmasks.d4waddressemail.actions;

import valdator.desk4web.address.editmasks.d4waddressemail.beans.AddressEmailBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressEmailTabLoadAction implements
        EditMaskLoadActionInterface {
    /*
     * (non-Javadoc)
     * 
     * @see
     * valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface#preLoadTabValues
     * (valdator.roiwebui.editmasks.common.EditMaskContext,
     * valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm,
     * javax.servlet.http.HttpServletRequest,
     * valdator.roi.ejb.common.SessionController,
     * org.apache.struts.action.ActionMapping)
     */
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        ActionForward actionForward = null;

        // The container is looked up under the key "containerObject". When it is absent, the flag
        // is set to false and no "emailList" attribute is written at all.
        D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) editMaskContext
                .getAttribute("containerObject");
        boolean hasDefaultEmail = false;
        if (containerObject != null) {
            // This lookup passes true as its second argument. The flag becomes true only when it
            // returns at least one entry; a null or empty result gives false.
            D4wAddressEmailClientBean[] emails = containerObject
                    .getMyD4wAddressEmail(null, true);
            if (emails != null && emails.length > 0) {
                actionForm.setAttribute("hasDefaultEmail", new Boolean(true));
            } else {
                actionForm.setAttribute("hasDefaultEmail", new Boolean(false));
            }
        } else {
            actionForm.setAttribute("hasDefaultEmail", new Boolean(false));
        }

        if (containerObject != null) {

            // This second lookup passes false, and its result is what the tab lists.
            D4wAddressEmailClientBean[] emails = containerObject
                    .getMyD4wAddressEmail(null, false);

            // The list stays null when the lookup returns null or an empty array, so the form then
            // receives null rather than an empty list.
            ArrayList emailList = null;
            if (emails != null && emails.length > 0) {
                emailList = new ArrayList();
                int len = emails.length;
                for (int i = 0; i < len; i++) {
                    D4wAddressEmailClientBean emailObject = emails[i];
                    AddressEmailBean emailBean = new AddressEmailBean();
                    // The id is turned into text by concatenation, so an id of 42 becomes "42".
                    emailBean.setEmailId("" + emailObject.getId());
                    emailBean.setEmailType(emailObject.getType());
                    emailBean.setEmail(emailObject.getMailAddress());
                    emailBean
                            .setDefaultEmail(emailObject.getDefaultMailAddress());
                    emailList.add(emailBean);
                }
            }
            actionForm.setAttribute("emailList", emailList);
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface#postLoadTabValues
     * (valdator.roiwebui.editmasks.common.EditMaskContext,
     * valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm,
     * javax.servlet.http.HttpServletRequest,
     * valdator.roi.ejb.common.SessionController,
     * org.apache.struts.action.ActionMapping)
     */
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        return null;
    }

}
