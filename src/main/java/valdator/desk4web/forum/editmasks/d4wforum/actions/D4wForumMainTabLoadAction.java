/*
 * Prepares the forum edit mask's main tab before it is shown. It first decides whether new forums
 * should be monitored, using the global setting unless the user's profile overrides it. It then
 * handles one of three cases (answering an entry, editing an existing entry or creating a new
 * topic), checks access and fills the form with text, subject and description. It writes the
 * possibly rewritten objectIds and folderId, a path label and flags back into the form, and the
 * save action later reads these. It reuses D4wForumMainTabSaveAction.isObjectAlredyMonitored to
 * decide whether the monitoring box is shown.
 */
package valdator.desk4web.forum.editmasks.d4wforum.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wForumMainTabLoadAction implements EditMaskLoadActionInterface {

    public ActionForward preLoadTabValues(EditMaskContext editMaskContext
        , GenericEditMaskActionForm actionForm
        , HttpServletRequest request
        , SessionController sessionController
        , ActionMapping mapping) throws Exception {

        ActionForward actionForward = null;

        String objectId = actionForm.getObjectIds();
        String folderId = actionForm.getFolderId();

        GlobalObjectClientBean parentObject = null;
        String path = null;

        // The global MetaDb setting is the default, and any MetaDbException turns it into "false".
        String monitorNewForums = "";
        try{
          MetaDb metaDb = sessionController.getMetaDbInstance();
          monitorNewForums = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/desk4web/forum/control/settings/MonitorNewForums")[0];
        } catch (MetaDbException e) {
          monitorNewForums = "false";
        }
        AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().getApplicationUserProfile("desk4web", "valdator.desk4web.forum.MonitorNewForums");
        // A per-user profile entry, when present, replaces the global value whatever that was.
        if (aupocb != null) { //Wenn in AppUserProfileObject explizit gesetzt wurde.
          monitorNewForums = aupocb.getAppValue();
        }
        // postSaveTabValues reads toEventAssistance and, when it is "true", creates a monitoring
        // entry for the saved object.
        actionForm.setAttribute("toEventAssistance", monitorNewForums);

        // In answer mode the incoming objectIds holds the entry being answered, so it becomes the
        // parent. Example: objectIds "42" gives folderId "42" and objectId "-1", and "-1" makes
        // the save action create a new object.
        if (actionForm.getAttribute("action") != null && actionForm.getAttribute("action").equals("answer")) {
            //Eine Antwort wird angelegt.
            folderId = objectId;
            objectId = "-1";
            parentObject = sessionController.getGlobalObjectById(new Long(folderId));
            EditMaskHelper editMaskHelper = new EditMaskHelper();
            // A non-null forward means add access to the parent was refused, and the method
            // returns it before anything is written to the form.
            actionForward = editMaskHelper.checkObjectAddItemAccess(request, mapping, sessionController, "" + parentObject.getId(), "valdator.d4w.editmask.forum.NoAccess");
            if (actionForward != null) {
                return actionForward;
            }
        } else {
            parentObject = sessionController.getGlobalObjectById(new Long(folderId));
            // A null or "-1" objectId means a new topic, so nothing is loaded from the repository.
            if (objectId != null && !objectId.equals("-1")) {
                //Ein schon vorhandener Eintrag wird bearbeitet.
                GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));
                editMaskContext.setAttribute("globalObject", globalObject);
                EditMaskHelper editMaskHelper = new EditMaskHelper();
                actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId, "valdator.d4w.editmask.forum.NoAccess");
                if (actionForward != null) {
                    return actionForward;
                }

                // The cast assumes the edited object is a forum entry; any other type throws
                // ClassCastException.
                D4wForumClientBean d4wForum = (D4wForumClientBean) globalObject;

                actionForm.setAttribute("text", d4wForum.getContentString());
                actionForm.setAttribute("subject", d4wForum.getSubject());
                actionForm.setAttribute("description", d4wForum.getDescription());
            } else {
                //Es wird eine neue Thema aber keine antwort erstellt.
            }
        }

        PathHelper pathHelper = new PathHelper();
        PathInfoBean pathInfoBean = null;
        // A non-forum parent such as a folder yields "/" plus the PathHelper path and isAnswer
        // "false". If PathHelper returns null, path stays null and isAnswer is not set.
        if (!(parentObject instanceof D4wForumClientBean)) {
            pathInfoBean = pathHelper.getPath(parentObject, request);
            if (pathInfoBean != null) {
                path = "/" + pathInfoBean.getPath();
                actionForm.setAttribute("isAnswer", "false");
            }
        } else {
            if (parentObject != null) {
                path = parentObject.getDisplayName();
            } else {
                path = "";
            }
            actionForm.setAttribute("isAnswer", "true");
        }

        // The rewritten ids are stored so that the save action sees the answered entry as folderId
        // and "-1" as objectIds.
        actionForm.setObjectIds(objectId);
        actionForm.setFolderId(folderId);
        actionForm.setAttribute("path", path);
        // The monitoring box is shown only when a parent exists and none of the user's monitored
        // ids appear among its folder path objects.
        actionForm.setAttribute("showEABox", "false");
        if(parentObject != null && !D4wForumMainTabSaveAction
        .isObjectAlredyMonitored(sessionController, parentObject.getId())){
          actionForm.setAttribute("showEABox", "true");
        }
        return actionForward;
    }

    /**
     * Does nothing, and the null forward lets processing continue normally.
     */
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext
        , GenericEditMaskActionForm actionForm
        , HttpServletRequest request
        , SessionController sessionController
        , ActionMapping mapping) throws Exception {

        ActionForward actionForward = null;
        return actionForward;
    }

}
