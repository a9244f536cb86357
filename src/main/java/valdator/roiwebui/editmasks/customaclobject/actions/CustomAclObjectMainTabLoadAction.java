/*
 * Load step of the custom ACL edit mask. It always fills path information into the form. When an
 * object id is present, it checks edit access and copies the ACL's name, description and
 * adminsAffected value into form attributes. The post-load step does nothing.
 */
package valdator.roiwebui.editmasks.customaclobject.actions;

import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CustomAclObjectMainTabLoadAction implements EditMaskLoadActionInterface {


    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
                                          GenericEditMaskActionForm actionForm,
                                          HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

        ActionForward actionForward = null;
        EditMaskHelper editMaskHelper = new EditMaskHelper();

        //Pfad-Informationen laden
        editMaskHelper.handlePathInfos(sessionController, request, actionForm);

        //Daten aus CustomAcl übernehmen, falls Editiert werden soll
        if (actionForm.getObjectIds() != null) {
            String objectId = actionForm.getObjectIds();
            // The whole id string is parsed as one Long, so it must hold a single numeric id. The
            // bean is read before the access check runs.
            CustomAclObjectClientBean acl = (CustomAclObjectClientBean) sessionController.getGlobalObjectById(new Long(objectId));


            //check if editable
            actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId, "valdator.roiwebui.editmask.customaclobject.NoAccess");
            // A non-null forward means access was refused. It is returned at once, so no
            // attributes are filled.
            if (actionForward != null) {
                return actionForward;
            }

            actionForm.setAttribute("name", acl.getName());

            actionForm.setAttribute("description", acl.getDescription());
            actionForm.setAttribute("adminsAffected", acl.getAdminsAffected());
           

        }


        // Null tells the caller to continue with the normal mask flow.
        return null;
    }

    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
                                           GenericEditMaskActionForm actionForm,
                                           HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

        return null;
    }

}
