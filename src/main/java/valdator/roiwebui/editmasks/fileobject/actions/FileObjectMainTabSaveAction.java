/*
 * Saves the file object edit tab in two steps. Pre-save creates a transactional
 * FileObjectSessionFacade. It binds the facade to the existing object (the first id of the list)
 * or, for a new file, to the destination folder. It then stages the name, the description, the
 * format and, when access value 16 is held, the expiration date. The facade and a create flag are
 * kept in the edit-mask context; post-save reads them back, calls create or update, stores the
 * result as "modifiedObject" and requests a refreshing tab close, so it relies on pre-save having
 * filled the same context.
 */
package valdator.roiwebui.editmasks.fileobject.actions;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FileObjectMainTabSaveAction implements
        EditMaskSaveActionInterface {

    /**
     * Pre Save Action
     * 
     *
     */
    @Override
    public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        ActionForward actionForward = null;
        FolderObjectClientBean folder = null;

        
        // Session Facade erzeugen
        FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade(
                sessionController);
        // Switched on before any attribute is staged on the facade.
        fileSessionFacade.setWithTransaction(true);

        // postSaveTabValues reads the facade back from this key. Without it, post-save has nothing
        // to create or update.
        editMaskContext.setAttribute("sessionFacade", fileSessionFacade);

        // Daten setzen
        GlobalObjectClientBean globalObject = null;
        boolean create = true;
        // Modus ?
        if (actionForm.getObjectIds() != null) {
            // aendern
            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(),
                    ",");
            // Only the first id is edited, so "12,34" edits object 12.
            String objectId = st.nextElement().toString();
            globalObject = sessionController.getGlobalObjectById(new Long(
                    objectId));
            fileSessionFacade.setGlobalObject(globalObject);
            create = false;
        }
        else {
            // neu anlegen
            folder = (FolderObjectClientBean) sessionController
                    .getGlobalObjectById(new Long(actionForm.getFolderId()));
            fileSessionFacade.setDestinationFolder(folder);
        }

        // Read back by post-save to choose between create and update.
        editMaskContext.setAttribute("create", new Boolean(create));

        // Name und Desc. setzen
        fileSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                actionForm.getAttribute("name"));
        fileSessionFacade
                .setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                        actionForm.getAttribute("description"));

        // ExpirationDate bauen und Setzen wenn Rechte vorhanden
        if ((globalObject != null && globalObject
                .checkEffectiveAccess(16L))
                || (folder != null && folder
                        .checkEffectiveAccess(16L))) {
            Date expirationDate = new EditMaskHelper().buildExpirationDate(actionForm);
            fileSessionFacade.setAttribute(
                    GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE,
                    expirationDate);
        }

        //FormatObject holen
        String formatObjectId=(String)actionForm.getAttribute("formatObject");
        // The chosen format id from the form is parsed as a Long. The cast through Object lets the
        // result become FormatObjectClientBean whatever type the call declares.
        FormatObjectClientBean formatObject=(FormatObjectClientBean)(Object)sessionController.getInternalObjectById(new Long(formatObjectId));
        fileSessionFacade.setAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE,formatObject);
        
        
        return null;
    }

    /**
     * Post Save Action by FileObject Main Tab
     * 
     *
     */
    @Override
    public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        boolean create = true;
        FileObjectSessionFacade fileSessionFacade = null;

        // Both values exist only if preSaveTabValues ran on this context. A missing "create" entry
        // makes the unboxing throw NullPointerException.
        fileSessionFacade = (FileObjectSessionFacade) editMaskContext
                .getAttribute("sessionFacade");
        create = ((Boolean) editMaskContext.getAttribute("create"))
                .booleanValue();

        GlobalObjectClientBean modifiedObject = null;
        // create() is used for a new file and update() for an existing one. Each returns the saved
        // object stored below.
        if (create) {
            modifiedObject = fileSessionFacade.create();
        }
        else {
            modifiedObject = fileSessionFacade.update();
        }
        editMaskContext.setAttribute("modifiedObject", modifiedObject);

        // Same close-with-refresh request as the extended search save, built from the form's tab
        // numbers.
        CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
        closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
        closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
        closeTabInfo.setRefresh(true);
        request.setAttribute("CloseTabInfoBean", closeTabInfo);

        return null;
    }

}
