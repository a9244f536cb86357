/*
 * Confirms and then deletes the objects listed in a clipboard form. When the form asks for
 * confirmation, each comma-separated id is resolved to an icon and display name and a confirmation
 * box is returned with deleteCallback as its callback. Otherwise one transaction with the delete
 * timeout deletes every resolvable object the user may delete and collects the rest. Objects
 * without delete access are reported in a message box after the transaction; if there are none,
 * the request goes to finishClipBoard with a tab reload.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roiwebui.clipboard.actionforms.ClipBoardActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.clipboard.common.ClipBoardHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClipBoardDeleteAction extends Action {
    /**
     * Callback path handed to both showAskMsgBox calls; being protected, a subclass can replace
     * it.
     */
    protected String deleteCallback = "/roiwebui_module/clipBoardDeleteAction.do";

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        try {
            // The session check's forward is kept in actionForward, which the ask and no-id
            // branches below may overwrite; whatever is non-null at the check before the
            // transaction is returned and nothing is deleted.
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // test if session is available
            ActionForward actionForward = login.checkSessionTimeOut(mapping);

            ClipBoardActionForm actionForm = (ClipBoardActionForm) form;
            SessionController sessionController = login.getSessionController();

            WebResourcesProperties wrp = WebResourcesProperties.getInstance();
            WebContext webContext = WebContext.getInstance(request);
            WebHelper webHelper = new WebHelper();

            // A null or empty objectIds never reaches the delete loop and shows the NoId box
            // instead, while ids with isAsk false fall straight through to deletion.
            if ((actionForm.getObjectIds() != null) && !actionForm.getObjectIds().equals("")) {
                if (actionForm.isAsk()) {
                    ArrayList objectList = new ArrayList();
                    // Ids are comma-separated and read with Long.decode, so "12,0x1F" yields ids
                    // 12 and 31; in this confirmation pass a token that fails to decode or resolve
                    // throws to the outer catch and shows UnknownError.
                    StringTokenizer delObject = new StringTokenizer(actionForm.getObjectIds(), ",");
                    int len = delObject.countTokens();
                    for (int i = 0; i < len; i++) {
                        GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(Long.decode(delObject
                                .nextToken()));
                        String icon = wrp.getSmallIcon(globalObject);
                        String name = webHelper.getObjectDisplayName(webContext, globalObject);
                        objectList.add(new MsgBoxListBean(icon, name, null));
                    }

                    MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                    // Only users holding the DeleteWithoutTrash access identifier get the extra
                    // question, preset to "false"; that answer comes back through getAskChecked
                    // and decides below whether SetExpirationDateInsteadOfDelete is set.
                    ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);
                    // look for access identifier DeleteWithoutTrash
                    if (accessIdentHelper.getHasIdentifier("DeleteWithoutTrash")) {
                        // ask, if file totaly deleted
                        msgBoxHelper.setImageType("1");
                        msgBoxHelper.setAskKey("valdator.roiwebui.clipboard.message.AskDeleteTotally");
                        msgBoxHelper.setAskChecked("false");
                    }
                    // With a collect-items id the box gets that id and no object or folder id
                    // lists; otherwise the object ids and the per-object folder ids travel with
                    // it.
                    if (actionForm.getCollectItemsId() != null) {

                        actionForward = msgBoxHelper.showAskMsgBox(deleteCallback, null, actionForm.getFolderId(), null,
                                "" + actionForm.getPortalTabNumber(), "valdator.roiwebui.clipboard.message.Delete",
                                objectList, actionForm.getCollectItemsId());
                    } else {
                        actionForward = msgBoxHelper.showAskMsgBox(deleteCallback, actionForm.getObjectIds(), actionForm
                                .getFolderId(), actionForm.getFolderIds(), "" + actionForm.getPortalTabNumber(),
                                "valdator.roiwebui.clipboard.message.Delete", objectList);
                    }
                }
            } else {
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoId");
            }
            if (actionForward != null) {
                return actionForward;
            }

            // Deletion runs in one transaction using the dedicated delete timeout; hasAccess and
            // noAccessList gather objects the user may not delete so they are reported after the
            // loop instead of stopping it.
            RoiTransactionHandler rth = new RoiTransactionHandler(TransactionProperties.getDeleteTransactionTimeout());
            boolean hasAccess = true;
            ArrayList noAccessList = new ArrayList();
            try {
                rth.begin();

                // delete objects from folder
                ClipBoardHelper clipBoardHelper = new ClipBoardHelper(request);
                StringTokenizer stObject = new StringTokenizer(actionForm.getObjectIds(), ",");
                StringTokenizer stFolder = null;
                // A folder id of "-1" means each object has its own source folder: folderIds is a
                // second comma list read in step with objectIds, so objectIds "5,7" with folderIds
                // "2,3" pairs object 5 with folder 2 and object 7 with folder 3.
                if (actionForm.getFolderId().equals("-1")) {
                    stFolder = new StringTokenizer(actionForm.getFolderIds(), ",");
                }
                int len = stObject.countTokens();
                for (int i = 0; i < len; i++) {
                    GlobalObjectClientBean globalObject = null;
                    // The folder token is taken before the object lookup so both lists stay
                    // aligned even when an object id fails; a shorter folder list leaves the token
                    // null.
                    String folderToken = (stFolder != null && stFolder.hasMoreTokens()) ? stFolder.nextToken() : null;
                    // Ids that fail to decode or resolve are skipped silently rather than ending
                    // the whole delete.
                    try {
                        globalObject = sessionController.getGlobalObjectById(Long.decode(stObject.nextToken()));
                    } catch (Exception ex) {
                    }
                    if (globalObject != null) {
                        if (clipBoardHelper.checkObjectDeleteAccess(globalObject)) {
                            SuperObjectClientBeanDefinition def = globalObject.getDefinition(sessionController);
                            try {
                                // The parentFolderOfDeleteObject option is set only when the
                                // chosen folder is one of the object's parents, comparing ids by
                                // value; any failure here, such as a null folder token, just
                                // leaves the option unset and the delete goes on.
                                GlobalObjectClientBean folderObject = null;
                                if (actionForm.getFolderId().equals("-1")) {
                                    folderObject = sessionController
                                            .getGlobalObjectById(Long.decode(folderToken));
                                } else {
                                    folderObject = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
                                }
                                FolderObjectClientBean[] parents = globalObject.getParents();
                                if (parents != null) {
                                    int parentLen = parents.length;
                                    for (int j = 0; j < parentLen; j++) {
                                        if (parents[j].getId().longValue() == folderObject.getId().longValue()) {
                                            def.setSystemOption("parentFolderOfDeleteObject", folderObject);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // When the confirmation answer askChecked is "false", the definition
                            // passes SetExpirationDateInsteadOfDelete into delete.
                            if (actionForm.getAskChecked().equals("false")) {
                                def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
                            }
                            globalObject.delete(def);
                        } else {
                            // The loop continues after an object without access, so the permitted
                            // objects of the same request are still deleted.
                            hasAccess = false;
                            String icon = wrp.getSmallIcon(globalObject);
                            String name = webHelper.getObjectDisplayName(webContext, globalObject);
                            noAccessList.add(new MsgBoxListBean(icon, name, null));
                        }
                    }
                }
                rth.end();
            } catch (Exception exc) {
                // A failure inside the transaction is logged and shown as UnknownError; the
                // finally block still calls abort.
                exc.printStackTrace(System.err);
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", exc);
            } finally {
                // abort is called on every path, after end as well as after a failure.
                rth.abort();
            }
            // The no-access report comes after end, so it lists the skipped objects while the
            // others are already deleted, and asks for the portal tab to be reloaded.
            if (!hasAccess) {
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                msgBoxHelper.setReloadTabNumber("" + actionForm.getPortalTabNumber());
                actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoAccessDelete", noAccessList);
                return actionForward;
            }
            // On full success the finish form is stored under the request attribute
            // FinishClipBoardActionForm for the finishClipBoard view, with reloadTab set.
            FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
            finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
            finishActionForm.setReloadTab(true);
            request.setAttribute("FinishClipBoardActionForm", finishActionForm);
            actionForward = mapping.findForward("finishClipBoard");
            return actionForward;
        } catch (Exception e) {
            // Any other failure, including a form of another type or a bad id in the confirmation
            // pass, ends as an UnknownError box.
            e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
        }
    }
}
