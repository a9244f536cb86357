/*
 * Load step of the download-ticket edit mask. It fetches the object named by the form's id and
 * refuses anything that is not a ContentInterface with a message box. For content objects it loads
 * the main object information into the form. The post-load step does nothing.
 */
package valdator.roiwebui.editmasks.downloadticket.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadTicketMainTabLoadAction implements EditMaskLoadActionInterface {


    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
                                          GenericEditMaskActionForm actionForm,
                                          HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

        ActionForward actionForward = null;
        EditMaskHelper editMaskHelper = new EditMaskHelper();

        String objectIds = actionForm.getObjectIds();
        // objectIds must be one numeric id. A null or comma-separated value makes the Long
        // constructor throw, and the exception propagates to the caller.
        GlobalObjectClientBean obj = sessionController.getGlobalObjectById(new Long(objectIds));

        // instanceof is also false for a null object, so a missing object gets the same message
        // box.
        if (!(obj instanceof ContentInterface)) {
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.editmasks.downloadticket.NoFile");
        }

        editMaskHelper.handleMainObjectInfos(sessionController, request, actionForm, false);


        if (actionForm.getObjectIds() != null) {
            String objectId = actionForm.getObjectIds();
            obj = sessionController.getGlobalObjectById(new Long(objectId));


        }


        return null;
    }

    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
                                           GenericEditMaskActionForm actionForm,
                                           HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

        return null;
    }

}
