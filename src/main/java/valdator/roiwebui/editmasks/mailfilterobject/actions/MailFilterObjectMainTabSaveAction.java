/*
 * Saves the mail filter form through a MailFilterObjectSessionFacade running with a transaction.
 * It updates the first id in objectIds, or creates a new filter in the form's folder. It maps the
 * action code to named action parameters, reads the checkbox flags by whether they are present,
 * and decodes the serialized search conditions. Finally it stores the saved object in the edit
 * mask context and sets a CloseTabInfoBean request attribute that closes and refreshes the tab.
 * Its encoding mirrors the load action: code 4 with forwardWithoutStore becomes 5, and
 * "##semicolon##" turns back into ";".
 */
package valdator.roiwebui.editmasks.mailfilterobject.actions;

import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MailFilterObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MailFilterObjectMainTabSaveAction implements EditMaskSaveActionInterface {
    public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
            throws Exception {

        ActionForward actionForward = null;

        // The folder id must parse as a long even for an update, because the folder is loaded
        // before the create or update choice.
        FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));

        MailFilterObjectSessionFacade mailFilterSessionFacade = new MailFilterObjectSessionFacade(sessionController);
        mailFilterSessionFacade.setWithTransaction(true);

        GlobalObjectClientBean globalObject = null;
        boolean create = true;

        if (actionForm.getObjectIds() != null) {
            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
            // Only the first comma-separated id is used, and any further ids are ignored.
            String objectId = st.nextElement().toString();
            globalObject = sessionController.getGlobalObjectById(new Long(objectId));
            mailFilterSessionFacade.setGlobalObject(globalObject);
            create = false;
        } else {
            mailFilterSessionFacade.setDestinationFolder(folder);
        }

        mailFilterSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm.getAttribute("name"));

        // The action attribute must be a numeric string, otherwise parsing throws and the save
        // stops.
        int action = new Integer((String) actionForm.getAttribute("action")).intValue();

        String[] attributeNames = null;
        String[] attributeValues = null;

        // Code 1 stores destinationFolder and linkBack. The chain that follows does not match 1,
        // so these arrays stay as set. For a code other than 1, 3, 4, 6 or 7 both arrays stay null
        // and null is stored.
        if (action == 1) {
            attributeNames = new String[2];
            attributeValues = new String[2];
            attributeNames[0] = "destinationFolder";
            attributeValues[0] = (String) actionForm.getAttribute("movePathId");
            attributeNames[1] = "linkBack";
            attributeValues[1] = (String) actionForm.getAttribute("linkBack");
        }
        if (action == 6) {
            attributeNames = new String[2];
            attributeValues = new String[2];
            attributeNames[0] = "workflowName";
            attributeValues[0] = (String) actionForm.getAttribute("workflowName");
            attributeNames[1] = "workflowDescription";
            attributeValues[1] = (String) actionForm.getAttribute("workflowDescription");

        } else if (action == 7) {
            attributeNames = new String[1];
            attributeValues = new String[1];
            attributeNames[0] = "js";
            attributeValues[0] = (String) actionForm.getAttribute("js");
        } else if (action == 3) {
            attributeNames = new String[1];
            attributeValues = new String[1];
            attributeNames[0] = "subject";
            attributeValues[0] = (String) actionForm.getAttribute("subject");
            mailFilterSessionFacade.setContentStream(StringConverterUtils.toStream((String) actionForm.getAttribute("text")));
        } else if (action == 4) {
            // The presence of forwardWithoutStore, whatever its value, turns code 4 into 5. This
            // reverses the load action's mapping.
            if (actionForm.getAttribute("forwardWithoutStore") != null) {
                action = 5;
            }

            attributeNames = new String[1];
            attributeValues = new String[1];
            attributeNames[0] = "forwardToAddresses";
            attributeValues[0] = (String) actionForm.getAttribute("toAddress");
        }

        mailFilterSessionFacade.setAttribute("ACTIONPARAMETERNAMES", attributeNames);
        mailFilterSessionFacade.setAttribute("ACTIONPARAMETERVALUES", attributeValues);

        mailFilterSessionFacade.setAttribute("ACTION", new Integer(action));

        // Each flag is true when its form attribute is present with any value, and false when it
        // is absent.
        boolean allIncoming = (actionForm.getAttribute("allIncoming") != null);
        mailFilterSessionFacade.setAttribute("ALLINCOMING", new Boolean(allIncoming));

        boolean active = (actionForm.getAttribute("active") != null);
        mailFilterSessionFacade.setAttribute("ACTIVE", new Boolean(active));
        
        boolean globalFilter = (actionForm.getAttribute("globalFilter") != null);
        mailFilterSessionFacade.setAttribute("GLOBAL", new Boolean(globalFilter));
        
        boolean stopFilter = (actionForm.getAttribute("stopFilter") != null);
        mailFilterSessionFacade.setAttribute("STOPFILTER", new Boolean(stopFilter));

        boolean isActive = (actionForm.getAttribute("active") != null);
        mailFilterSessionFacade.setAttribute("ACTIVE", new Boolean(isActive));

        StringUtils stringUtils = new StringUtils();
        // Conditions are separated by "$//$" and each condition is "attribute;value". An empty
        // string or "-1" means none, e.g. "from;a##semicolon##b$//$subject;x" gives attributes
        // [from, subject] and values [a;b, x].
        String fList = (String) actionForm.getAttribute("filterList");

        boolean filterSet = false;
        if (fList != null && fList.length() > 0) {
            if (!fList.equals("-1")) {
                String[] filterItems = stringUtils.getStringArrayFromString(fList, "$//$");
                if (filterItems != null) {
                    int len = filterItems.length;
                    String[] attributes = new String[len];
                    String[] values = new String[len];
                    String attrName = null;
                    String value = null;
                    for (int i = 0; i < len; i++) {
                        StringTokenizer str = new StringTokenizer(filterItems[i], ";");
                        attrName = (String) str.nextElement();
                        // Each condition needs both tokens. Something like "from;" has only one
                        // token and makes nextElement throw, which stops the whole save.
                        value = (String) str.nextElement();
                        attributes[i] = stringUtils.strReplace(attrName, "##semicolon##", ";");
                        values[i] = stringUtils.strReplace(value, "##semicolon##", ";");
                    }
                    mailFilterSessionFacade.setAttribute("MAILFILTERSEARCHATTRIBUTES", attributes);
                    mailFilterSessionFacade.setAttribute("MAILFILTERSEARCHVALUES", values);           
                    filterSet = true;
                }
            }
        }
        // Without parsed conditions, empty arrays are stored, so an update removes any conditions
        // the filter had before.
        if (!filterSet){
            mailFilterSessionFacade.setAttribute("MAILFILTERSEARCHATTRIBUTES", new String[0]);
            mailFilterSessionFacade.setAttribute("MAILFILTERSEARCHVALUES", new String[0]);
        }
        
        GlobalObjectClientBean modifiedObject = null;

        if (create) {
            // create is true only when objectIds was null, so the chosen call matches the facade
            // setup made earlier.
            modifiedObject = mailFilterSessionFacade.create();

        } else {
            modifiedObject = mailFilterSessionFacade.update();

        }

        // The saved object is left in the context for later steps of the save.
        editMaskContext.setAttribute("modifiedObject", modifiedObject);

        CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
        closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
        closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
        // Refresh is requested so that the list in the calling tab shows the change.
        closeTabInfo.setRefresh(true);

        request.setAttribute("CloseTabInfoBean", closeTabInfo);

        // Returns null once the save has succeeded, and postSaveTabValues also returns null.
        return null;
    }

    public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
            throws Exception {
        return null;
    }
}
