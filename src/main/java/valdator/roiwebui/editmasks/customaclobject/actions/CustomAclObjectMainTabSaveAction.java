/*
 * Save step of the custom ACL edit mask. It configures a transactional
 * CustomAclObjectSessionFacade, then either updates the first listed object id or creates a new
 * object in the form's folder. Name, description and the adminsAffected flag are set before create
 * or update runs. The resulting object goes into the edit mask context under "modifiedObject", and
 * a CloseTabInfoBean in the request asks for the tab to close and refresh. The post-save step does
 * nothing.
 */
package valdator.roiwebui.editmasks.customaclobject.actions;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.CustomAclObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CustomAclObjectMainTabSaveAction implements EditMaskSaveActionInterface {


    public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
                                          GenericEditMaskActionForm actionForm,
                                          HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

        ActionForward actionForward = null;
      
        // The folder is looked up on every save, so folderId must parse as a Long even for an
        // update, though only create uses it.
        FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
        CustomAclObjectSessionFacade roleSessionFacade = new CustomAclObjectSessionFacade(sessionController);
        // Both flags must be set before create or update, because those calls run with this
        // configuration.
        roleSessionFacade.setNameWithId(false);
        roleSessionFacade.setWithTransaction(true);

        AccessControlListObjectClientBean rg = null;

        boolean create = true;

        if (actionForm.getObjectIds() != null) {
            //acl exists -> update
            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
            // Only the first id of a comma list is used, so "17,23" updates object 17 only.
            String objectId = st.nextElement().toString();
            roleSessionFacade.setGlobalObject(new Long(objectId));
            create = false;

        } else {
            //create acl
            roleSessionFacade.setDestinationFolder(folder);
            create = true;

        }

        roleSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm.getAttribute("name"));
        roleSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));
        boolean adminsAffected = false;
        // The checkbox counts as set whenever the attribute exists at all, whatever its value.
        if (actionForm.getAttribute("adminsAffected")!=null) {
            adminsAffected= true;
        }
        roleSessionFacade.setAttribute(AccessControlListObjectClientBean.ADMINSAFFECTED_ATTRIBUTE,adminsAffected);
        
        GlobalObjectClientBean modifiedObject = null;
        if (create) {
            modifiedObject = roleSessionFacade.create();
        } else {
            modifiedObject = roleSessionFacade.update();
        }

        // Hands the created or updated object to later steps through the shared edit mask context.
        editMaskContext.setAttribute("modifiedObject", modifiedObject);
        CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
        closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
        closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
        closeTabInfo.setRefresh(true);
        // The request attribute name must match the one the page reads to close and refresh the
        // tab.
        request.setAttribute("CloseTabInfoBean", closeTabInfo);

        return null;


    }

    public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
                                           GenericEditMaskActionForm actionForm,
                                           HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

        return null;
    }

}
