/*
 * Prepares the single upload mask: path information is first set on the form, then, when an object
 * id is given, that object's name and optional description are copied into the form for editing. A
 * missing or invalid object leaves the fields empty instead of failing.
 */
package valdator.roiwebui.editmasks.singleupload.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load-Action der einzelupload Maske
 */
public class SingleUploadMainTabLoadAction implements
        EditMaskLoadActionInterface {

    @Override
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {

        ActionForward actionForward = null;

        // Path information is handled before the object lookup, so it is set even if the lookup
        // below fails.
        EditMaskHelper editMaskHelper = new EditMaskHelper();
        editMaskHelper.handlePathInfos(sessionController, request, actionForm);

        // Any exception in the lookup is swallowed, so an unparsable id or an unknown object just
        // shows an empty mask.
        try {
            if (actionForm.getObjectIds() != null) {
                // The id is taken as one number, e.g. "42" becomes 42L; a value that is not a
                // number throws NumberFormatException, which the catch absorbs.
                String objectId = actionForm.getObjectIds();

                GlobalObjectClientBean globalObject = sessionController
                        .getGlobalObjectById(new Long(objectId));
                actionForm.setAttribute("name", globalObject.getName());
                // The description is only written when present, leaving the field empty otherwise.
                if (globalObject.getDescription() != null) {
                    actionForm.setAttribute("description", globalObject
                            .getDescription());
                }
            }
        } catch (Exception e) {
            // kein/falsches Objekt
        }

        // Null leaves forwarding to the framework.
        return null;
    }

    @Override
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {

        return null;
    }
}
