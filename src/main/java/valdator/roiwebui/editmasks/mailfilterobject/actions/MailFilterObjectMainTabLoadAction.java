/*
 * Prepares the mail filter edit form for display. It always fills in the path info, the admin
 * flag, the active flag and whether workflows are available. For an existing filter it also copies
 * the name, action code, action parameters, flags and search conditions into form attributes. The
 * action code decides which parameters are read, and code 5 is shown as code 4 with
 * forwardWithoutStore set to "true". Search conditions become MailFilterBean items with semicolons
 * escaped, which the save action decodes back.
 */
package valdator.roiwebui.editmasks.mailfilterobject.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.common.StartWorkflowInterface;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.mailfilterobject.common.MailFilterBean;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MailFilterObjectMainTabLoadAction implements EditMaskLoadActionInterface {
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
            throws Exception {

        ActionForward actionForward = null;
        GlobalObjectClientBean globalObject = null;

        EditMaskHelper editMaskHelper = new EditMaskHelper();
        editMaskHelper.handlePathInfos(sessionController, request, actionForm);

        actionForm.setAttribute("isAdmin", "" + sessionController.isAdminEnabled());

        boolean isActive = true;
        // A null objectIds means a new filter, and only the path info, the admin flag, active as
        // "true" and hasWorkflow are set.
        if (actionForm.getObjectIds() != null) {

            String objectId = actionForm.getObjectIds();
            // objectIds must hold a single numeric id here. The object is loaded before the access
            // check and is cast to a mail filter only after the check passes.
            globalObject = sessionController.getGlobalObjectById(new Long(objectId));
            actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId, "valdator.roiwebui.editmask.folder.NoAccess");
            // A non-null forward from the access check is returned at once, before any filter data
            // reaches the form.
            if (actionForward != null) {
                return actionForward;
            }

            MailFilterObjectClientBean mailFilter = (MailFilterObjectClientBean) globalObject;
            actionForm.setAttribute("name", globalObject.getName());

            int action = mailFilter.getAction();

            // Each action code reads its own parameter names. Code 6 reads workflowName and
            // workflowDescription, and code 7 reads js.
            if (action == 6) {
                String wfName = mailFilter.getActionParameter("workflowName");
                String wfDescr = mailFilter.getActionParameter("workflowDescription");
                actionForm.setAttribute("workflowName", wfName);
                actionForm.setAttribute("workflowDescription", wfDescr);

            } else if (action == 7) {
                String js = mailFilter.getActionParameter("js");
                actionForm.setAttribute("js", js);

            } else if (action == 1) {
                String pathId = mailFilter.getActionParameter("destinationFolder");

                String linkBack = null;
                try {
                    // A failed lookup of linkBack is ignored, and a missing value defaults to
                    // "false".
                    linkBack = mailFilter.getActionParameter("linkBack");
                } catch (Exception e) {

                }
                if (linkBack == null) {
                    linkBack = "false";
                }
                actionForm.setAttribute("linkBack", linkBack);

                if (pathId != null) {
                    actionForm.setAttribute("movePathId", pathId);
                    // destinationFolder holds a folder id that must parse as a long. The folder is
                    // loaded to build a readable path.
                    FolderObjectClientBean folderObject = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(pathId));
                    WebContext.getInstance(request);

                    FolderObjectClientBean[] parents = folderObject.getParents();
                    PathHelper pathHelper = new PathHelper();
                    if (parents != null) {
                        // only the first parent is used for the display path
                        for (int i = 0, len = parents.length; i < len; i++) {
                            PathInfoBean pathInfoBean = pathHelper.getPath(parents[i], request);
                            // The display path is the parent's path plus the folder name, e.g.
                            // parent path "/Inbox" and folder "Done" give "/Inbox/Done".
                            actionForm.setAttribute("movePathDisplay", pathInfoBean.getPath() + "/" + folderObject.getName());
                            break;
                        }
                    }
                }
            } else if (action == 3) {
                String subj = mailFilter.getActionParameter("subject");
                if (subj != null) {
                    actionForm.setAttribute("subject", subj);
                }
                StringUtils stringUtils = new StringUtils();
                // Code 3 sets the subject only when it is present, while the body text always
                // comes from the filter's content string.
                actionForm.setAttribute("text", mailFilter.getContentString());

            } else if ((action == 4) || (action == 5)) {
                boolean forwardWithoutStore = false;

                // Code 5 is folded into code 4 with forwardWithoutStore "true". The save action
                // turns it back into 5.
                if (action == 5) {
                    action = 4;
                    actionForm.setAttribute("forwardWithoutStore", "true");
                } else {
                    actionForm.setAttribute("forwardWithoutStore", "false");
                }
                String toAdr = mailFilter.getActionParameter("forwardToAddresses");
                if (toAdr != null) {
                    actionForm.setAttribute("toAddress", "" + toAdr);
                }
            }

            // Written after the folding above, so a stored code 5 appears here as "4".
            actionForm.setAttribute("action", "" + action);
            actionForm.setAttribute("allIncoming", "" + mailFilter.getAllIncoming());
            actionForm.setAttribute("active", "" + mailFilter.getActive());
            actionForm.setAttribute("globalFilter", "" + mailFilter.getGlobal());
            actionForm.setAttribute("stopFilter",""+mailFilter.getStopFilter());


            // Kept for the final active attribute, which otherwise stays true for a new filter.
            isActive = mailFilter.getActive();

            ArrayList filterList = null;

            String[] attributes = mailFilter.getMailFilterSearchAttributes();
            String[] values = mailFilter.getMailFilterSearchValues();

            StringUtils stringUtils = new StringUtils();
            if (attributes != null) {
                int len = attributes.length;
                if (len > 0) {
                    filterList = new ArrayList();
                    for (int i = 0; i < len; i++) {
                        MailFilterBean mfb = new MailFilterBean();
                        // Each semicolon becomes "##semicolon##", because the save action splits
                        // each condition on ";" into attribute and value. The display value keeps
                        // the raw text, e.g. "a;b" shows as "a;b" but is stored as
                        // "a##semicolon##b".
                        mfb.setAttribute(stringUtils.strReplace(attributes[i], ";", "##semicolon##"));
                        // values is indexed with the attribute index, so it must be at least as
                        // long as attributes.
                        mfb.setValue(stringUtils.strReplace(values[i], ";", "##semicolon##"));
                        mfb.setDisplayValue(values[i]);
                        filterList.add(mfb);
                    }
                }
            }

            // Stays null when the filter has no search attributes or an empty array.
            actionForm.setAttribute("filterList", filterList);

        }

        // Sets active again after the earlier copy: the filter's own flag for an existing filter,
        // true for a new one.
        actionForm.setAttribute("active", "" + isActive);

        boolean hasWorkflow = StartWorkflowInterface.hasWorkflow();
        actionForm.setAttribute("hasWorkflow", "" + hasWorkflow);

        return null;
    }

    public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
            throws Exception {
        return null;
    }
}
