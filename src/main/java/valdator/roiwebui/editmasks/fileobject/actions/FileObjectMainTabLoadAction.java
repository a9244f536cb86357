/*
 * Prepares the file object edit tab. Before loading, it processes path infos and records the file
 * class name in the context. When an object id is given, it loads the object and stops with the
 * helper's no-access forward if editing is refused; otherwise it fills the name, description and
 * format id into the form. It then lets the helper handle the expiration date. Last, it lists all
 * format objects, marks the object's current format as selected, and sorts the list by extension.
 */
package valdator.roiwebui.editmasks.fileobject.actions;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FileObjectMainTabLoadAction implements
        EditMaskLoadActionInterface {

    /**
     * Pre Load Action by FileObject Main Tab
     * 
     *
     */
    @Override
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        ActionForward actionForward = null;
        GlobalObjectClientBean globalObject = null;

        // PathInfos bearbeiten
        EditMaskHelper editMaskHelper = new EditMaskHelper();
        editMaskHelper.handlePathInfos(sessionController, request, actionForm);

        editMaskContext.setAttribute("className",
                FileObjectClientBean.CLASS_NAME);
        
        // Compared as text against every format id below. Without an object id it stays "-1".
        String formatId="-1";
        // Zugriffsrechte prüfen
        if (actionForm.getObjectIds() != null) {
            // The whole id string is parsed as one Long, so this mask accepts exactly one id. A
            // list such as "12,34" makes the Long constructor throw NumberFormatException.
            String objectId = actionForm.getObjectIds();
            globalObject = sessionController.getGlobalObjectById(new Long(
                    objectId));
            editMaskContext.setAttribute("globalObject", globalObject);
            // The object is placed in the context before the access check. A non-null forward,
            // built with the no-access message key, ends the load before the form is filled.
            actionForward = editMaskHelper.checkObjectEditAccess(request,
                    mapping, sessionController, objectId,
                    "valdator.roiwebui.editmask.file.NoAccess");
            if (actionForward != null) {
                return actionForward;
            }
            String description = globalObject.getDescription();
            // A missing description is shown as an empty string instead of null.
            if (description == null)
                description = "";
            actionForm.setAttribute("description", description);
            actionForm.setAttribute("name", globalObject.getName());
            // The cast requires the loaded object to be a file object. The format id is stored as
            // text, the same form as the list ids built below.
            actionForm.setAttribute("formatObject", ""
                    +((FileObjectClientBean)globalObject).getFormat().getId());
            formatId=""+((FileObjectClientBean)globalObject).getFormat().getId();
        }
        EditMaskHelper maskHelper = new EditMaskHelper();
        // For a new object globalObject is still null here.
        maskHelper.handleExpirationDate(actionForm, globalObject);
        
        ArrayList allFormatObjects=new ArrayList();
        Enumeration enumeration=sessionController.getAllFormatObjects().elements();
        while (enumeration.hasMoreElements()) {
            FormatObjectClientBean formatObject=(FormatObjectClientBean)enumeration.nextElement();
            FormatObjectBean fob=new FormatObjectBean();
            fob.setExtension(formatObject.getExtension());
            fob.setMimeType(formatObject.getMimeType());
            fob.setId(""+formatObject.getId());
            // Both ids are built with "" + id, so the string comparison works. For example, format
            // 7 is selected when formatId is "7".
            if (fob.getId().equals(formatId)) {
                fob.setIsSelected(true);
            }
            allFormatObjects.add(fob);
        }
        FormatObjectComparator foc = new FormatObjectComparator();
        // Sorts by extension using FormatObjectComparator's case-sensitive comparison.
        Collections.sort(allFormatObjects, foc);
        actionForm.setAttribute("formatObjectsList",allFormatObjects);
        // Returns null directly. A non-null forward only ever leaves through the early return
        // above.
        return null;
    }

    /**
     * Post Load Action by FileObject Main Tab
     * 
     *
     */
    @Override
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        // There is no post-load work.
        return null;
    }

}
