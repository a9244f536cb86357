/*
 * Saves an edit mask and decides where the user goes next. For masks flagged as transacted, the
 * work runs inside a transaction handler: it is ended on normal returns and aborted in the finally
 * block if still open. After resolving the object and folder for the conditions, a goBackward
 * sub-action reloads the previous mask from the session context. Otherwise every permitted tab
 * runs preSave, then every one runs postSave. Forward hints left in the context can then chain
 * into another mask through GenericEditMaskLoadAction, pushing the current mask and transport
 * variables into the session context. Without such a hint, the tab is closed.
 */
package valdator.roiwebui.editmasks.actions;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ConditionHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.actionforms.SessionContext;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.GenericEditMaskUtils;
import valdator.roiwebui.ejb.designedattributestab.DesignedAttributesTabGateway;
import valdator.roiwebui.ejb.designedattributestab.DesignedAttributesTabInterface;
import valdator.roiwebui.pagecontrol.beans.EditMaskControlBean;
import valdator.roiwebui.pagecontrol.beans.EditMaskTabControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.EditMaskControllerConfigurator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GenericEditMaskSaveAction extends Action {

    /**
     * The action do perform the following actions:
     * 
     * current tab: try preSave goto tabs -> try preSave current tab: postSave
     * goto tabs -> postSave
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        // rth stays null when no transaction is used, and is set back to null after each end, so
        // the finally block aborts only a transaction that was never ended.
        RoiTransactionHandler rth = null;
        EditMaskControlBean editMaskControl = null;
        try {
            RoiWebUILogin roiWebUILogin = RoiWebUILogin.getInstance(request);
            ActionForward forward = roiWebUILogin.checkSessionTimeOut(mapping);
            if (forward == null) {

                GenericEditMaskActionForm editMaskActionForm = (GenericEditMaskActionForm) form;
                SessionController sessionController = roiWebUILogin.getSessionController();

                EditMaskControllerConfigurator xmlControl = new EditMaskControllerConfigurator(request);
                editMaskControl = xmlControl.getEditMaskControlBean(editMaskActionForm.getEditMaskName());

                if (editMaskControl == null || editMaskControl.getTransacted()) {
                    // A negative timeout builds the handler without a timeout; any other value is
                    // passed to it.
                    int transactionTimeout = editMaskControl.getTransactionTimeout();
                    if (transactionTimeout < 0) {
                        rth = new RoiTransactionHandler();
                    } else {
                        System.out.println("EditMaskSaveAction transaction timeout: " + transactionTimeout);
                        rth = new RoiTransactionHandler(transactionTimeout);
                    }
                    // The transaction begins before any lookup or tab hook, so all later work runs
                    // inside it.
                    rth.begin();
                }

                /*
                 * needed for condition tests
                 */
                GlobalObjectClientBean theGlobObj = null;
                FolderObjectClientBean theFolderObj = null;
                // Unlike the load action, objectIds is parsed whole. A list such as "12,34" fails
                // the Long parse and leaves theGlobObj null.
                if (editMaskActionForm.getObjectIds() != null) {
                    try {
                        theGlobObj = sessionController.getGlobalObjectById(new Long(editMaskActionForm.getObjectIds()));
                    } catch (Exception e) {
                        theGlobObj = null;
                    }

                }
                if (editMaskActionForm.getFolderId() != null) {
                    try {
                        // A failed lookup, a bad id or a non-folder object all leave theFolderObj
                        // null.
                        theFolderObj = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(editMaskActionForm.getFolderId()));
                    } catch (Exception e) {
                        theFolderObj = null;
                    }
                }

                /*
                 * setting params
                 */
                editMaskActionForm.setParameters(editMaskControl.getParameters());
                /*
                 * check transport variables
                 */
                GenericEditMaskUtils editMaskUtils = new GenericEditMaskUtils();
                GenericCache gc = editMaskUtils.getSessionContextCache(sessionController);
                // The session context links a chain of masks opened from each other. It is looked
                // up by the sessionContextId attribute and is null when there is no chain or the
                // cache no longer holds it.
                String scId = (String) editMaskActionForm.getAttribute("sessionContextId");
                SessionContext sessionContext = null;
                if (scId != null) {
                    sessionContext = (SessionContext) gc.get(scId);
                    editMaskActionForm.setSessionContext(sessionContext);
                }

                /*
                 * after back to last program
                 */
                String subAction = request.getParameter("subAction");
                if (subAction != null) {
                    // goBackward reads the last mask name, removes it from the context and runs
                    // the load action for that mask on the same form. The non-null forward it
                    // returns skips all the save work below. Without a session context, forward
                    // stays null and a normal save follows.
                    if (subAction.equals("goBackward")) {
                        if (scId != null && sessionContext != null) {
                            String lastMask = sessionContext.getLastMask();
                            sessionContext.removeMask();
                            GenericEditMaskLoadAction loadAction = new GenericEditMaskLoadAction();
                            editMaskActionForm.setEditMaskName(lastMask);
                            forward = loadAction.execute(mapping, form, request, response);
                        }
                    }
                }

                if (forward == null) {
                    /*
                     * restore transport variables
                     */
                    if (scId != null) {
                        if (sessionContext != null) {
                            Hashtable transVariables = sessionContext.getTransportVariables();
                            Enumeration enumer = transVariables.keys();
                            while (enumer.hasMoreElements()) {
                                String name = (String) enumer.nextElement();
                                String value = (String) transVariables.get(name);
                                // Stored transport variables only fill in attributes the form
                                // lacks, so values submitted with this request take precedence.
                                if (editMaskActionForm.getAttribute(name) == null) {
                                    editMaskActionForm.setAttribute(name, value);
                                }
                            }
                        }
                    }

                    ArrayList tabs = new ArrayList(editMaskControl.getTabs());
                    if (editMaskControl.getEnableDesignedAttributesTabs() || editMaskControl.getName().equals("ExtendedSearchMask")) {
                        DesignedAttributesTabInterface eaTabLoader = DesignedAttributesTabGateway.getDesignedAttributesTabInstance();
                        String customEA = null;
                        if (editMaskControl.getParameters() != null) {
                            customEA = (String) editMaskControl.getParameters().get("CustomExtendedAttributeTab");
                        }
                        ArrayList daTabs = eaTabLoader.getEATabBeans(sessionController, theGlobObj, editMaskControl.getName(), customEA);
                        if (daTabs != null) {
                            tabs.addAll(daTabs);
                        }
                    }

                    ParameterAccessIdentifierHelper paramAcc = ParameterAccessIdentifierHelper.getInstance(request);
                    EditMaskContext editMaskContext = new EditMaskContext();
                    // pre-save all tabs
                    int len = tabs.size();
                    // preSave runs for every tab, tab 0 included, before any postSave. The first
                    // non-null forward ends the transaction and is returned, so no postSave runs.
                    for (int i = 0; i < len; i++) {
                        EditMaskTabControlBean tabControl = (EditMaskTabControlBean) tabs.get(i);
                        if ((tabControl.getParameterAccessIdentifier() == null) || paramAcc.getHasIdentifier(tabControl.getParameterAccessIdentifier())) {
                            boolean ifCheck = ConditionHelper.checkCondition(tabControl.getConditions(), theGlobObj, theFolderObj, request);
                            if (ifCheck) {
                                if (tabControl.getTabSaveActionInterface() != null) {
                                    editMaskContext.setAttribute("tabControl", tabControl);
                                    forward = tabControl.getTabSaveActionInterface().preSaveTabValues(editMaskContext, editMaskActionForm, request, sessionController, mapping);
                                }
                                if (forward != null) {
                                    // The transaction is ended and rth cleared before the early
                                    // return, so the finally block does not abort it.
                                    if (editMaskControl == null || editMaskControl.getTransacted()) {
                                        rth.end();
                                        rth = null;
                                    }
                                    return forward;
                                }
                            }
                        }
                    }

                    // post-save all tabs
                    for (int i = 0; i < len; i++) {
                        EditMaskTabControlBean tabControl = (EditMaskTabControlBean) tabs.get(i);
                        if ((tabControl.getParameterAccessIdentifier() == null) || paramAcc.getHasIdentifier(tabControl.getParameterAccessIdentifier())) {

                            boolean ifCheck = ConditionHelper.checkCondition(tabControl.getConditions(), theGlobObj, theFolderObj, request);
                            if (ifCheck) {
                                if (tabControl.getTabSaveActionInterface() != null) {
                                    editMaskContext.setAttribute("tabControl", tabControl);
                                    forward = tabControl.getTabSaveActionInterface().postSaveTabValues(editMaskContext, editMaskActionForm, request, sessionController, mapping);
                                }
                                if (forward != null) {
                                    if (editMaskControl == null || editMaskControl.getTransacted()) {
                                        rth.end();
                                        rth = null;
                                    }
                                    return forward;
                                }
                            }
                        }
                    }

                    /*
                     * process the inter save identificator, if one exists
                     */
                    if ((editMaskActionForm.getInterSaveIdent() != null) && (editMaskActionForm.getInterSaveIdent().length() > 0)) {
                        // An inter-save identifier clears the form attributes, sets action to
                        // "edit" and names the current mask as the next one, so the mask is
                        // reloaded after saving.
                        editMaskActionForm.clearAttributes();
                        editMaskActionForm.setAttribute("action", "edit");
                        editMaskActionForm.setObjectIds(editMaskActionForm.getObjectIds());

                        editMaskContext.setAttribute("ForwardToMask", editMaskActionForm.getEditMaskName());
                    }

                    boolean doCloseTab = true;
                    // Tab hooks can leave "Forward" or "ForwardToMask" in the context.
                    // ForwardToMask names the next mask directly; Forward is a key looked up in
                    // the mask parameters.
                    String forward2 = (String) editMaskContext.getAttribute("Forward");
                    String theForward = (String) editMaskContext.getAttribute("ForwardToMask");
                    if ((forward2 != null) || (theForward != null)) {
                        // let's see, what to do:
                        // -not closing the tab;
                        // -look for the 'right' mask to open;
                        if (theForward == null) {
                            // With a ForwardVariable parameter, the key is Forward plus "." plus
                            // that attribute's value. For example, Forward "next", ForwardVariable
                            // "type" and attribute type="A" look up parameter "next.A". Errors
                            // here are swallowed, and the plain Forward key below is tried.
                            String forwardVariable = (String) editMaskControl.getParameters().get("ForwardVariable");
                            if (forwardVariable != null) {
                                // val of the forwardVariable is the key for the
                                // mask
                                try {
                                    theForward = (String) editMaskControl.getParameters().get(forward2 + "." + editMaskActionForm.getAttribute(forwardVariable));
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (theForward == null) {
                            theForward = (String) editMaskControl.getParameters().get(forward2);
                        }

                        if (theForward != null) {
                            // not closing the tab:
                            doCloseTab = false;
                            // With no chain yet, a new context is created under an id taken from
                            // the current time in milliseconds. It is put in the cache and
                            // recorded in the form so later requests find it.
                            if (scId == null) {
                                // start something new
                                scId = "" + System.currentTimeMillis();
                                sessionContext = new SessionContext();
                                gc.put(scId, sessionContext);
                                editMaskActionForm.setAttribute("sessionContextId", scId);
                            } else {
                                // enter a new mask within the current context
                                sessionContext = (SessionContext) gc.get(scId);
                            }
                            editMaskActionForm.setSessionContext(sessionContext);
                            // The current mask is recorded before the name switches to the target,
                            // which lets a later goBackward return here.
                            sessionContext.addMask(editMaskActionForm.getEditMaskName());
                            // check for transport variables
                            Vector transParams = editMaskControl.getTransportVariables();
                            if (transParams != null) {
                                int size = transParams.size();
                                for (int i = 0; i < size; i++) {
                                    String name = (String) transParams.get(i);
                                    String value = (String) editMaskActionForm.getAttribute(name);
                                    if (sessionContext.getTransportVariables().containsKey(name)) {
                                        sessionContext.getTransportVariables().remove(name);
                                    }
                                    sessionContext.getTransportVariables().put(name, value);
                                }
                            }

                            // now prepare for the next round
                            editMaskActionForm.setEditMaskName(theForward);
                            GenericEditMaskLoadAction loadAction = new GenericEditMaskLoadAction();
                            forward = loadAction.execute(mapping, form, request, response);
                        }
                    }

                    // Without a chained mask, the mask's closeTabProgram path is used if
                    // configured, else the "closeTab" mapping.
                    if (doCloseTab) {
                        if (editMaskControl.getCloseTabProgram() != null) {
                            forward = new ActionForward(null, editMaskControl.getCloseTabProgram(), false, true);
                        } else {
                            forward = mapping.findForward("closeTab");
                        }
                    }
                }

            }
            // Normal completion, including the timeout and goBackward paths, ends the transaction
            // here.
            if (rth != null && (editMaskControl == null || editMaskControl.getTransacted())) {
                rth.end();
                rth = null;
            }
            return forward;
        } catch (Exception e) {
            // Exceptions produce the error page; rth is still set then, so the finally block
            // aborts the transaction.
            e.printStackTrace(System.err);
            WebHelper webHelper = new WebHelper();
            return webHelper.generateErrorPage(mapping, request, e);
        } finally {
            // Abort runs only for a transaction that was begun and not ended, and any failure
            // while aborting is ignored.
            if (rth != null) {
                try {
                    rth.abort();
                } catch (Exception e1) {
                }
            }
        }
    }
}
