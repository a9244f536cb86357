/*
 * Implements the load hooks of the mail address book main tab without any behaviour. Both methods
 * ignore every argument and return null, so nothing is put on the form and no forward is chosen.
 */
package valdator.roiwebui.editmasks.mailaddressbook.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MailAddressBookMainTabLoadAction implements EditMaskLoadActionInterface {

    /**
     * Always returns null, before loading, without reading or changing the form, the request or
     * the session.
     */
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
            throws Exception {
        ActionForward actionForward = null;

        return actionForward;
    }

    /**
     * Also returns null, after loading, and adds nothing to the form.
     */
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
            throws Exception {

        return null;
    }

}
