/*
 * Attaches the objects on the paste clipboard to each object in a comma-separated id list, all
 * inside one transaction. It first checks the session, the clipboard and the id list, and each
 * check can set a message-box forward. Then, for each target, it collects the ids already attached
 * and passes the clipboard objects not among them to setAttachments. On success it forwards to
 * finishClipBoard with a tab reload, and any error shows the unknown-error message box.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.clipboard.actionforms.ClipBoardAttachActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardContainer;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClipBoardAttachAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// The timeout forward is not returned yet; the two checks below may replace it, and
			// any non-null forward is returned right after them.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);

			SessionController sessionController = login.getSessionController();

			ClipBoardAttachActionForm actionForm = (ClipBoardAttachActionForm) form;

			String cbName = "ClipBoard__HtmlListClipBoard_Paste";

			ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request, cbName);
			if (clipBoardContainer.getClipBoardSize() == 0) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
			}

			// If both the clipboard and the id list are empty, this later assignment wins, so the
			// NoId message is shown rather than Empty.
			if (actionForm.getObjectIds() == null || actionForm.getObjectIds().equals("")) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoId");
			}

			if (actionForward != null) {
				return actionForward;
			}

			RoiTransactionHandler rth = new RoiTransactionHandler();
			try {
				rth.begin();

				// StringTokenizer skips empty tokens, so "5,,7" yields two ids, and Long.decode
				// also accepts a "0x" hex prefix.
				StringTokenizer objects = new StringTokenizer(actionForm.getObjectIds(), ",");
				int len = objects.countTokens();

				for (int i = 0; i < len; i++) {
					GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(Long.decode(objects.nextToken())); 
					
					GlobalObjectClientBean[] allAtta = globalObject.getAllAttachments();
					ArrayList newAtta = new ArrayList();
					// Keys are ids as strings. Seeding the table with the current attachments
					// leaves out clipboard objects that are already attached, and adding each new
					// id stops a duplicate on the clipboard from being taken twice.
					Hashtable alreadyDone = new Hashtable();
					int lenA;
					if (allAtta != null) {
						lenA = allAtta.length;
						for(int index = 0; index < lenA; index++) {
							alreadyDone.put(""+allAtta[index].getId(), "");
						}
					}
					ClipBoardItemBean clipBoardItemBean = null;
					// The clipboard is fetched again for each target, its items are read without
					// removal, and the loop stops at the first null item.
					clipBoardContainer = ClipBoardContainer.getInstance(request, cbName);
					while ((clipBoardItemBean = clipBoardContainer.nextClipBoardItemWithoutRemove()) != null) {
						if (clipBoardItemBean != null) {
							GlobalObjectClientBean atObj = clipBoardItemBean.getGlobalObject();
							if (!alreadyDone.containsKey(""+atObj.getId())) {
								newAtta.add(atObj);
								alreadyDone.put(""+atObj.getId(), "");
							}
						} 
					}
					lenA = newAtta.size();
					if (lenA > 0) {
						GlobalObjectClientBean [] newAttas = new GlobalObjectClientBean[lenA];
						for(int index = 0; index < lenA; index++) {
							newAttas[index] = (GlobalObjectClientBean)newAtta.get(index);
						}
						// Only the objects that were not already attached to this target are
						// passed here.
						globalObject.setAttachments(newAttas);
					} else {
						// If a target gains no new attachment, this sets the Empty message, but
						// the loop goes on and the transaction still ends; the non-null forward
						// then skips the finish page.
						MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
						actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
					}
				}

				rth.end();
				// Clearing rth after a successful end keeps the finally block from aborting; after
				// any exception it is still set, so the transaction is aborted.
				rth = null;
			} catch (Exception e) {
				e.printStackTrace(System.err);
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
			} finally {
				if (rth != null) {
					rth.abort();
				}
			}

			if (actionForward == null) {
				FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
				finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
				// The finish form goes to the finishClipBoard forward as a request attribute, with
				// reloadTab true.
				finishActionForm.setReloadTab(true);
				request.setAttribute("FinishClipBoardActionForm", finishActionForm);
				actionForward = mapping.findForward("finishClipBoard");
			}
			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
			return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
		}
	}
}
