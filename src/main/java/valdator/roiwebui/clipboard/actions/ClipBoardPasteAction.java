/*
 * Pastes the current clipboard into a target folder inside one transaction, handling copy, cut and
 * link items. execute resolves the target, gets the paste containers from ClipBoardHelper and,
 * when no ACL choice was posted, calls needsAclHandling to decide between asking through
 * showAclAskMsgBox and defaulting to KEEP. Each item is then renamed on name clashes, checked
 * against pasting a folder into its own path, and copied, moved or linked according to its action
 * code. needsAclHandling and the paste loop walk the same containers one after the other.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.clipboard.actionforms.ClipBoardPasteActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardContainer;
import valdator.roiwebui.clipboard.common.ClipBoardHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClipBoardPasteAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // test if session is available
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            SessionController sessionController = login.getSessionController();
            ClipBoardHelper clipBoardHelper = new ClipBoardHelper(request);

            ClipBoardPasteActionForm actionForm = (ClipBoardPasteActionForm) form;
            // folderId must name a folder: a non-numeric id or a non-folder object throws and ends
            // in the outer UnknownError box.
            FolderObjectClientBean toFolderObject = (FolderObjectClientBean) sessionController
                    .getGlobalObjectById(new Long(actionForm.getFolderId()));
            ArrayList containerList = clipBoardHelper.getPasteClipBoard(toFolderObject);
            if (containerList.size() == 0) {
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
            } else if (actionForm.getHandleAcl() == null || actionForm.getHandleAcl().trim().length() <= 0) {
                if (needsAclHandling(containerList, toFolderObject, true)) {
                    return showAclAskMsgBox(mapping, actionForm, request, "clipBoardPasteAction");
                } else {
                    actionForm.setHandleAcl("KEEP");
                }
            }
            // A forward from the session check or the empty-clipboard box stops here, before any
            // transaction starts.
            if (actionForward != null) {
                return actionForward;
            }

            WebResourcesProperties wrp = WebResourcesProperties.getInstance();
            int action = 0;
            // idHash records ids already pasted, so an object found in several containers, or
            // twice in one, is handled only once.
            Hashtable idHash = new Hashtable();
            ClipBoardItemBean clipBoardItemBean = null;
            RoiTransactionHandler rth = new RoiTransactionHandler();
            try {
                rth.begin();

                int len = containerList.size();
                for (int i = 0; i < len; i++) {
                    ClipBoardContainer clipBoardContainer = (ClipBoardContainer) containerList.get(i);
                    // Items are read without removal; only when action is 1 (cut) is the current
                    // item taken out of its container afterwards, so copy and link entries stay on
                    // the clipboard.
                    while ((clipBoardItemBean = clipBoardContainer.nextClipBoardItemWithoutRemove()) != null) {
                        if (clipBoardItemBean != null) {
                            Long objectId = clipBoardItemBean.getGlobalObject().getId();
                            if (!idHash.containsKey(objectId)) {
                                idHash.put(objectId, "");
                                action = clipBoardItemBean.getAction();

                                String newName = clipBoardItemBean.getGlobalObject().getName();
                                // Name clashes are solved by prefixing the localized CopyOf text
                                // and a space until the name is free: if the target holds X and
                                // "<CopyOf> X", pasting X gives "<CopyOf> <CopyOf> X". A cut whose
                                // clash is the object itself stops at once and keeps the name.
                                GlobalObjectClientBean toItem = toFolderObject.getItem(newName);
                                while ((toItem != null)
                                        && !((action == 1) && (toItem.getId().longValue() == clipBoardItemBean
                                                .getGlobalObject().getId().longValue()))) {
                                    newName = wrp.getText(WebContext.getInstance(request).getLocale(),
                                            "valdator.roiwebui.clipboard.CopyOf")
                                            + " " + newName;
                                    toItem = toFolderObject.getItem(newName);
                                }

                                // Pasting a folder into a path RoiFileSystem reports as the same
                                // path returns the SamePath box from inside the transaction; rth
                                // is still set, so the finally block aborts it.
                                if (clipBoardItemBean.getGlobalObject() instanceof FolderObjectClientBean) {
                                    // test if ids in the same path
                                    RoiFileSystem rfs = new RoiFileSystem(sessionController);
                                    if (rfs.isFolderInTheSamePath((FolderObjectClientBean) clipBoardItemBean.getGlobalObject(),
                                            toFolderObject)) {
                                        MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                                        return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.SamePath");
                                    }
                                }

                                action = clipBoardItemBean.getAction();
                                // copy
                                if (action == 0) {
                                    GlobalObjectClientBean gocb = clipBoardItemBean.getGlobalObject();
                                    GlobalObjectClientBeanDefinition globalObjectDefinition = (GlobalObjectClientBeanDefinition) gocb
                                            .getDefinition(sessionController);
                                    // Copy: INHERIT replaces the copy's ACL with the target
                                    // folder's, and any other handleAcl value, KEEP included, sets
                                    // DoNotLeaveAclByCopy instead. The copy gets the clash-free
                                    // name, is placed through setAddToFolderOption, and
                                    // pasteWithLinks "true" adds LinkLinksInsteadOfCopy.
                                    if (actionForm.getHandleAcl().equalsIgnoreCase("INHERIT")) {
                                        globalObjectDefinition.setAcl(toFolderObject.getAcl());
                                    } else {
                                        globalObjectDefinition.setSystemOption("DoNotLeaveAclByCopy", "");
                                    }
                                    globalObjectDefinition.setName(newName);
                                    globalObjectDefinition.setAddToFolderOption(toFolderObject);
                                    if ((actionForm.getPasteWithLinks() != null) && actionForm.getPasteWithLinks().equals("true")) {
                                        globalObjectDefinition.setSystemOption("LinkLinksInsteadOfCopy", "");
                                    }
                                    clipBoardItemBean.getGlobalObject().copy(globalObjectDefinition);
                                    // cut
                                } else if (action == 1) {
                                    RoiFileSystem rfs = new RoiFileSystem(sessionController);
                                    // Cut: the object itself is renamed first and moved only when
                                    // the item records a source folder bean; with INHERIT it then
                                    // takes the target folder's ACL through leaveAclAfterMove.
                                    // Without a source folder the rename is the only change.
                                    clipBoardItemBean.getGlobalObject().setName(newName);
                                    GlobalObjectClientBean clientBean = clipBoardItemBean.getGlobalObject();
                                    if (clipBoardItemBean.getFolderObject() instanceof FolderObjectClientBean) {
                                        rfs.move((FolderObjectClientBean) clipBoardItemBean.getFolderObject(), toFolderObject,
                                                clientBean);
                                        if (actionForm.getHandleAcl().equalsIgnoreCase("INHERIT")) {
                                            clientBean.leaveAclAfterMove(toFolderObject.getAcl(), null);
                                        }
                                    }
                                    // link
                                } else if (action == 2) {
                                    // Link: the existing object, not a copy, is added to the
                                    // target folder after its expiration date is set to new
                                    // Date(0L).
                                    GlobalObjectClientBean gocb = clipBoardItemBean.getGlobalObject();
                                    // link to object
                                    gocb.setExpirationDate(new Date(0L));
                                    toFolderObject.addItem(gocb);
                                }
                            }
                            if (action == 1) {
                                clipBoardContainer.removeActualClipboardItem();
                            }
                        }
                    }
                }
                rth.end();
                // Clearing rth after end keeps the finally block from calling abort on success;
                // every early return or exception leaves it set.
                rth = null;
            } catch (Exception exc) {
                // Failures inside the transaction are logged and shown as UnknownError, with abort
                // called by the finally block.
                exc.printStackTrace(System.err);
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", exc);
            } finally {
                if (rth != null) {
                    rth.abort();
                }
            }

            // On success the finish form goes into the request under FinishClipBoardActionForm
            // with reloadTab set, and the request is forwarded to finishClipBoard.
            FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
            finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
            finishActionForm.setReloadTab(true);
            request.setAttribute("FinishClipBoardActionForm", finishActionForm);
            actionForward = mapping.findForward("finishClipBoard");
            return actionForward;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
        }
    }

    /**
     * Builds the ACL question box with an OK button that re-submits the paste parameters through a
     * JavaScript submit call and a Cancel button that only hides the message iframe, then forwards
     * to showClipBoardAskMsgBox.
     */
    protected ActionForward showAclAskMsgBox(ActionMapping mapping, ClipBoardPasteActionForm actionForm,
            HttpServletRequest request, String action) {
        MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);

        // create buttons
        ArrayList buttons = new ArrayList();
        // folderId is trimmed and parsed, so a non-numeric id throws to the caller; pasteWithLinks
        // is normalized so null or anything but "true" becomes "false".
        long folderId = Long.parseLong(actionForm.getFolderId().trim());
        String pasteWithLinks = "true".equals(actionForm.getPasteWithLinks()) ? "true" : "false";
        // The Java literal \\' puts a backslash before each single quote; for action
        // clipBoardPasteAction, folder 42, tab 3 and no links the text is
        // JavaScript:submit(\'clipBoardPasteAction\', 42, 3, \'false\');
        String cmd = "JavaScript:submit(\\'" + action + "\\', " + folderId + ", "
                + actionForm.getPortalTabNumber() + ", \\'" + pasteWithLinks + "\\');";
        buttons.add(msgBoxHelper.generateButton("valdator.roiwebui.button.ButtonOK", "button_save.gif", cmd));
        buttons.add(msgBoxHelper.generateButton("valdator.roiwebui.button.ButtonCancel", "button_abort.gif",
                "JavaScript:parent.hideMessageIFrame();"));

        // generate message box
        msgBoxHelper.generateMsgBox("valdator.roiwebui.clipboard.message.AskPasteTypes", null, null, "2", buttons, null);

        return mapping.findForward("showClipBoardAskMsgBox");
    }

    /**
     * Returns true, meaning the user must choose how ACLs are handled, when any container holds
     * more than 100 items or any item's ACL attribute differs from the target folder's or cannot
     * be read, and false otherwise.
     */
    protected boolean needsAclHandling(ArrayList containerList, FolderObjectClientBean toFolderObject, boolean allowPrivate)
            throws Exception {

        long aclId = toFolderObject.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong();
        // With allowPrivate false, a target whose ACL id is 12000 never needs a choice; execute
        // passes true, so this early exit does not apply there.
        if (!allowPrivate && (aclId == 12000)) {
            return false;
        }

        ClipBoardItemBean clipBoardItemBean = null;
        int len = containerList.size();

        // count items, handle big trees globally
        for (int i = 0; i < len; i++) {
            ClipBoardContainer clipBoardContainer = (ClipBoardContainer) containerList.get(i);
            // Large containers are not inspected item by item: one container of 150 items returns
            // true straight away, while one of 100 goes on to the per-item comparison.
            if (clipBoardContainer.getClipBoardSize() > 100) {
                return true;
            }
        }

        // handle small trees separately
        for (int i = 0; i < len; i++) {
            ClipBoardContainer clipBoardContainer = (ClipBoardContainer) containerList.get(i);
            // The walk uses the same non-removing iterator as the paste loop in execute; after a
            // container is read to its end, its item counter is set to its size before execute
            // walks it again.
            while ((clipBoardItemBean = clipBoardContainer.nextClipBoardItemWithoutRemove()) != null) {
                GlobalObjectClientBean clientBean = clipBoardItemBean.getGlobalObject();
                try {
                    if (clientBean.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong() != aclId) {
                        return true;
                    }
                } catch (Exception e) {
                    // A failure reading an item's ACL counts as needing a choice rather than
                    // aborting the paste.
                    return true;
                }
            }
            clipBoardContainer.setItemCounter(clipBoardContainer.getClipBoardSize());
        }
        return false;

    }
}
