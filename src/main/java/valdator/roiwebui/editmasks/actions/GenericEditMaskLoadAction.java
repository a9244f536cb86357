/*
 * Prepares an edit mask for display and picks the page that shows it. It first checks the session
 * timeout, then resolves the target object and folder from the form ids, which the tab conditions
 * need. The first configured tab is preloaded early and on its own. Then static mask settings and
 * transport variables from the session context are copied into the form. Next the designed
 * attribute tabs are added, the other tabs are preloaded, and one pass builds the tab list and
 * calls each tab's postLoad; a non-null forward from any tab hook ends the request there.
 */
package valdator.roiwebui.editmasks.actions;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ConditionHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.actionforms.SessionContext;
import valdator.roiwebui.editmasks.beans.TabInfoBean;
import valdator.roiwebui.editmasks.cache.GenericEditMaskCacheRemoveCallBack;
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
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GenericEditMaskLoadAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        try {
            RoiWebUILogin roiWebUILogin = RoiWebUILogin.getInstance(request);

            ActionForward forward = roiWebUILogin.checkSessionTimeOut(mapping);
            if (forward == null) {
                GenericEditMaskActionForm editMaskActionForm = (GenericEditMaskActionForm) form;
                SessionController sessionController = roiWebUILogin.getSessionController();

                GlobalObjectClientBean theGlobObj = null;
                FolderObjectClientBean theFolderObj = null;


                // objectIds may hold a comma-separated list. Unless the multipleIds attribute is
                // "true", only the first token is kept, so "12,34" becomes "12" before the lookup.
                // If the lookup or the Long parse fails, theGlobObj stays null and the fallback at
                // the objectId check below is tried.
                if ((editMaskActionForm.getObjectIds() != null) && !((editMaskActionForm.getAttribute("multipleIds") != null) && editMaskActionForm.getAttribute("multipleIds").equals("true"))) {
                    StringTokenizer st = new StringTokenizer(editMaskActionForm.getObjectIds(), ",");
                    editMaskActionForm.setObjectIds(st.nextToken());
                    try {
                        theGlobObj = sessionController.getGlobalObjectById(new Long(editMaskActionForm.getObjectIds()));
                    } catch (Exception ex) {
                        theGlobObj = null;
                    }
                }

                // A folderId of "-1" marks several folders; the first id from folderIds replaces
                // it, so the checks below see a real id.
                if ((editMaskActionForm.getFolderIds() != null) && editMaskActionForm.getFolderId().equals("-1")) {
                    /*
                     * multiple ids for a folder detected
                     */
                    StringTokenizer st = new StringTokenizer(editMaskActionForm.getFolderIds(), ",");
                    editMaskActionForm.setFolderId(st.nextToken());
                }

                System.out.println("FolderId: " + editMaskActionForm.getFolderId());
                /*
                 * needed for condition testing
                 */
                if ((editMaskActionForm.getFolderId() != null) && (editMaskActionForm.getFolderId().length() > 0) && !editMaskActionForm.getFolderId().equals("-1")) {
                    // The lookup result is kept only when it really is a folder; any other object
                    // leaves theFolderObj null for the conditions.
                    GlobalObjectClientBean tmpObj = sessionController.getGlobalObjectById(new Long(editMaskActionForm.getFolderId()));
                    if (tmpObj instanceof FolderObjectClientBean) {
                        theFolderObj = (FolderObjectClientBean) tmpObj;
                    }
                }


                EditMaskControllerConfigurator xmlControl = new EditMaskControllerConfigurator(request);
                EditMaskControlBean editMaskControl = xmlControl.getEditMaskControlBean(editMaskActionForm.getEditMaskName());
                if (editMaskControl == null) {
                    ExceptionUtils.handleException("The configuration for '" + editMaskActionForm.getEditMaskName() + "' was not found in the EditMaskController.xml", "valdator.roiwebui.remote.exception.NotFoundInControllerXml", 9000);
                }

                /*
                 * preLoad
                 */
                ArrayList tabs = editMaskControl.getTabs();
                // Tab 0 is preloaded before the object fallback and before the form is filled. Its
                // condition check is the three-argument form without the request, unlike the later
                // tab checks. The loop further down starts at index 1 so this tab is not preloaded
                // twice.
                EditMaskTabControlBean tabContr = (EditMaskTabControlBean) tabs.get(0);
                EditMaskContext editMaskContext = new EditMaskContext();
                ParameterAccessIdentifierHelper paramAcc = ParameterAccessIdentifierHelper.getInstance(request);
                if (((tabContr.getParameterAccessIdentifier() == null) || paramAcc.getHasIdentifier(tabContr.getParameterAccessIdentifier())) && (tabContr.getTabLoadActionInterface() != null)) {
                    boolean ifCheck = ConditionHelper.checkCondition(tabContr.getConditions(), theGlobObj, theFolderObj);
                    if (ifCheck) {
                        editMaskContext.setAttribute("tabControl", tabContr);
                        // A forward returned here is not returned at once. It is held until after
                        // the static params, transport variables and designed tabs are set up, and
                        // is then returned at the forward check.
                        forward = tabContr.getTabLoadActionInterface().preLoadTabValues(editMaskContext, editMaskActionForm, request, sessionController, mapping);
                    }
                }

                // Fallback when no object came from objectIds: use the single objectId. Here the
                // folder is cast directly, so a failed lookup or a non-folder object is swallowed
                // and theFolderObj keeps its earlier value.
                if (theGlobObj == null) {
                    if (editMaskActionForm.getObjectId() != null) {
                        theGlobObj = sessionController.getGlobalObjectById(new Long(editMaskActionForm.getObjectId()));
                    }
                    if ((editMaskActionForm.getFolderId() != null) && (editMaskActionForm.getFolderId().length() > 0) && !editMaskActionForm.getFolderId().equals("-1")) {
                        try {
                            theFolderObj = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(editMaskActionForm.getFolderId()));
                        } catch (Exception ex) {//invalid folder
                        }
                    }
                }
                /*
                 * static params
                 */
                editMaskActionForm.setMainTile(editMaskControl.getMainTile());
                editMaskActionForm.setParameters(editMaskControl.getParameters());
                editMaskActionForm.setButtonTile(editMaskControl.getButtonTile());
                editMaskActionForm.setHasNext(editMaskControl.getHasNext());
                editMaskActionForm.setHasPrevious(editMaskControl.getHasPrevious());
                editMaskActionForm.setHasSave(editMaskControl.getHasSave());
                /*
                 * transport variables
                 */
                GenericEditMaskUtils editMaskUtils = new GenericEditMaskUtils();
                // The session context cache lives in the session controller. The remove callback
                // is installed only when a different one, or none, is set, so repeated loads do
                // not replace it.
                GenericCache gc = editMaskUtils.getSessionContextCache(sessionController);
                // making sure, that the Cache has our RemoveCallBack
                if (!(gc.getCacheRemoveCallback() instanceof GenericEditMaskCacheRemoveCallBack)) {
                    gc.setCacheRemoveCallback(new GenericEditMaskCacheRemoveCallBack());
                }
                String scId = (String) editMaskActionForm.getAttribute("sessionContextId");
                SessionContext sessionContext = null;
                if (scId != null) {
                    sessionContext = (SessionContext) gc.get(scId);
                    editMaskActionForm.setSessionContext(sessionContext);
                }

                // Every transport variable stored in the session context overwrites the form
                // attribute of the same name. The save action, by contrast, only fills in missing
                // attributes.
                if (scId != null && sessionContext != null) {
                    Hashtable transVars = sessionContext.getTransportVariables();
                    Enumeration enumer = transVars.keys();
                    while (enumer.hasMoreElements()) {
                        String key = (String) enumer.nextElement();
                        String val = (String) transVars.get(key);
                        editMaskActionForm.setAttribute(key, val);
                    }
                }

                /*
                 * load the 'dynamic' params for each Tab and the intercepting
                 * ones
                 */

                String openTabName = editMaskActionForm.getOpenTabName();
                // A copy of the configured tab list is taken, so appending designed attribute tabs
                // does not change the list held by the control bean.
                tabs = new ArrayList(editMaskControl.getTabs());
                // Designed attribute tabs are added for masks that enable them and always for the
                // mask named ExtendedSearchMask. The optional CustomExtendedAttributeTab parameter
                // is passed on to select a custom tab set.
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

                if (forward != null) {
                    return forward;
                }

                // len counts the appended designed tabs too, so both loops below cover them.
                int len = tabs.size();
                for (int i = 1; i < len; i++) {
                    EditMaskTabControlBean tabControl = (EditMaskTabControlBean) tabs.get(i);
                    if (((tabControl.getParameterAccessIdentifier() == null) || paramAcc.getHasIdentifier(tabControl.getParameterAccessIdentifier())) && (tabControl.getTabLoadActionInterface() != null)) {
                        boolean ifCheck = ConditionHelper.checkCondition(tabControl.getConditions(), theGlobObj, theFolderObj, request);
                        if (ifCheck) {
                            editMaskContext.setAttribute("tabControl", tabControl);
                            forward = tabControl.getTabLoadActionInterface().preLoadTabValues(editMaskContext, editMaskActionForm, request, sessionController, mapping);
                            if (forward != null) {
                                return forward;
                            }

                        }
                    }
                }


                String tabName = editMaskActionForm.getCurrentTabName();
                TabInfoBean matchingTab = null;
                // This pass includes tab 0 and builds a TabInfoBean for every tab that is
                // permitted and whose condition holds. Visibility only decides whether the tab is
                // added to the form; postLoad still runs for permitted tabs that are hidden.
                for (int i = 0; i < len; i++) {
                    EditMaskTabControlBean tabControl = (EditMaskTabControlBean) tabs.get(i);
                    if ((tabControl.getParameterAccessIdentifier() == null) || paramAcc.getHasIdentifier(tabControl.getParameterAccessIdentifier())) {
                        boolean ifCheck = ConditionHelper.checkCondition(tabControl.getConditions(), theGlobObj, theFolderObj, request);
                        if (ifCheck) {
                            TabInfoBean tab = new TabInfoBean();
                            tab.setTabName(tabControl.getName());
                            tab.setTabTextKey(tabControl.getTextKey());
                            tab.setTabTile(tabControl.getTabTile());
                            tab.setIsActiveTab(tabControl.isTabActive());
                            if (tabControl.isTabVisible()) {
                                editMaskActionForm.addTab(tab);
                            }
                            // An explicit openTabName activates only the tab named "Tab_" plus
                            // that name and deactivates the rest. For example, openTabName
                            // "Address" activates "Tab_Address".
                            if (openTabName != null) {
                                if (tab.getTabName() != null) {
                                    if (tab.getTabName().equalsIgnoreCase("Tab_" + openTabName)) {
                                        tab.setIsActiveTab(true);
                                    } else {
                                        tab.setIsActiveTab(false);
                                    }
                                }
                            }
                            // After an extendedAttributes inter-save, the tab following the
                            // current tab becomes active. matchingTab remembers the tab whose name
                            // equals currentTabName; the next qualifying tab is activated and
                            // matchingTab is cleared.
                            if ((editMaskActionForm.getInterSaveIdent() != null) && editMaskActionForm.getInterSaveIdent().equals("extendedAttributes")) {
                                if (tabName != null) {
                                    if (matchingTab != null) {
                                        tab.setIsActiveTab(true);
                                        editMaskActionForm.setOpenTabName(tab.getTabName().substring(4));
                                        matchingTab = null;
                                    } else {
                                        if (tabName.equals(tab.getTabName())) {
                                            matchingTab = tab;
                                        }
                                    }
                                }
                            }
                            // substring(4) strips the "Tab_" prefix, so "Tab_Address" gives
                            // "Address". When several tabs are active, the last one sets
                            // openTabName.
                            if (tab.getIsActiveTab()) {
                                editMaskActionForm.setOpenTabName(tab.getTabName().substring(4));
                            }
                            if (tabControl.getTabLoadActionInterface() != null) {
                                editMaskContext.setAttribute("tabControl", tabControl);
                                forward = tabControl.getTabLoadActionInterface().postLoadTabValues(editMaskContext, editMaskActionForm, request, sessionController, mapping);
                                if (forward != null) {
                                    return forward;
                                }
                            }
                        }
                    }
                }
                // matchingTab is still set only when the current tab was the last qualifying tab.
                // In that case the current tab itself stays active.
                if (matchingTab != null) {
                    matchingTab.setIsActiveTab(true);
                    editMaskActionForm.setOpenTabName(matchingTab.getTabName().substring(4));
                    matchingTab = null;
                }


                /*
                 * aftermath
                 */
                if (editMaskControl.getGenericMaskJSP() != null) {
                    // A mask-specific JSP takes precedence; it is returned as a forward without
                    // redirect to that path.
                    forward = new ActionForward(null, editMaskControl.getGenericMaskJSP(), false, true);
                    return forward;
                }

                forward = mapping.findForward("showEditMask");
            }
            // Reached with the timeout forward when the session expired, or with the showEditMask
            // forward.
            return forward;
        } catch (Exception e) {
            // Any exception, including those from tab hooks, is printed and turned into the error
            // page forward from WebHelper.
            e.printStackTrace(System.err);
            WebHelper webHelper = new WebHelper();
            return webHelper.generateErrorPage(mapping, request, e);
        }

    }
}
