/*
 * Pastes the current clipboard into a target folder as links, adding each clipboard object to the
 * folder's items rather than copying it. execute resolves the folder from the form's folder id and
 * asks ClipBoardHelper for the containers that apply to it. If the form has no ACL mode yet, it
 * either shows the inherited ACL question box or sets the mode to KEEP. All additions then run
 * inside one RoiTransactionHandler. The first same-path folder or name clash ends the request with
 * a message box, and success forwards to finishClipBoard with a tab reload.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.clipboard.actionforms.ClipBoardPasteActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardContainer;
import valdator.roiwebui.clipboard.common.ClipBoardHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Diese Klasse erledigt das Einfügen von der Zwischenablage als Verknüpfung in den Ordner.
 */

public class ClipBoardPasteAsLinkAction extends ClipBoardPasteAction {
	@Override
	public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
	    throws IOException, ServletException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// The forward from the session check is kept as is; the paste block below runs only
			// while actionForward stays null, so a non-null result here or the Empty box skips the
			// whole transaction.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			
			//	Sessioncontroller
			SessionController sessionController = login.getSessionController();
			ClipBoardHelper clipBoardHelper = new ClipBoardHelper(request);
			
			//	Actionform für das Einfügen von der Zwischenabloge
			ClipBoardPasteActionForm actionForm = (ClipBoardPasteActionForm)form;
			
			//	Zielobject
			FolderObjectClientBean toFolderObject = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
			ArrayList containerList = clipBoardHelper.getPasteAsLinkClipBoard(toFolderObject);
			// An empty list does not return at once: it stores the Empty box forward, and control
			// falls through to the final return with that forward.
			if(containerList.size()==0) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
			} else {
				//	Handle Acl
				if (actionForm.getHandleAcl()==null || actionForm.getHandleAcl().trim().length()<=0) {
					// needsAclHandling and showAclAskMsgBox are inherited from
					// ClipBoardPasteAction. When a decision is needed, the user is asked before
					// anything changes and this request ends here. Otherwise KEEP is stored, so
					// the INHERIT test further down compares against a non-null value.
					if (needsAclHandling(containerList,toFolderObject,false)==true) {
						return showAclAskMsgBox(mapping,actionForm,request,"clipBoardPasteAsLinkAction");
					} else {
						actionForm.setHandleAcl("KEEP");
					}
				}
			}
			
			// Ids of objects already handled, across all containers, so an object present in
			// several containers is linked once. For example, id 42 in both the first and second
			// container is processed on its first occurrence and skipped after that. Only the keys
			// matter.
			Hashtable idHash = new Hashtable();
			if(actionForward==null) {
				//	Transaktion starten 
				RoiTransactionHandler rth = new RoiTransactionHandler();
				try {
					// Everything up to end runs in this one transaction. The finally block calls
					// abort on every exit, including the message-box returns inside the loop,
					// which leave without reaching end.
					rth.begin();
					
					//	Alle ClipBoardContainer der Zwischenablage durchlaufen
					int len = containerList.size();
					for(int i = 0;i<len;i++) {
						ClipBoardContainer clipBoardContainer  = (ClipBoardContainer) containerList.get(i);
						
						//	Die Inhalte des ClipBoardContainer durchlaufen und einfuegen
						ClipBoardItemBean clipBoardItemBean = null;
						while((clipBoardItemBean=clipBoardContainer.nextClipBoardItemWithoutRemove())!=null) {
							if(clipBoardItemBean!=null) {
								Long objectId = clipBoardItemBean.getGlobalObject().getId();
								if(idHash.containsKey(objectId)==false) {
									// Objekte sammeln
									idHash.put(objectId,"");
									//	Test ob man ein Ordner hat der schon im gleichen Pfad steckt
									if(clipBoardItemBean.getGlobalObject() instanceof FolderObjectClientBean) {
										RoiFileSystem rfs = new RoiFileSystem(sessionController);
										// A clipboard folder that RoiFileSystem reports as lying
										// in the same path as the target stops the whole paste at
										// this item with the SamePath box.
										if(rfs.isFolderInTheSamePath((FolderObjectClientBean)clipBoardItemBean.getGlobalObject(),toFolderObject)) {
											MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
											return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.SamePath");
										}
									}
									//	Testen ob man das Objekt schon im Ordner hat
									if (toFolderObject.getItem(clipBoardItemBean.getGlobalObject().getName())==null) {
										GlobalObjectClientBean gocb = clipBoardItemBean.getGlobalObject();
										// The clipboard's own bean is added to the target, so the
										// expiration date and ACL calls that follow act on that
										// same instance.
										toFolderObject.addItem(gocb);
										//	Bei Aktion 2 wird das Ablaufdatum auf 1970 gesetzt
										if (clipBoardItemBean.getAction()==2) {
											gocb.setExpirationDate(new Date(0));
										}
										// Only INHERIT triggers an ACL call, which passes the
										// target folder's ACL and null to leaveAcl; KEEP makes no
										// ACL call.
										if (actionForm.getHandleAcl().equalsIgnoreCase("INHERIT")) {
											gocb.leaveAcl(toFolderObject.getAcl(),null);
										}
									} else {
										//	Der Name darf nicht doppelt im Ordner vorkommen
										MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
										// The name test above compares names, not ids: any
										// existing item in the target with the same name ends the
										// paste here instead of skipping that one item.
										return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.CanNotLink");
									}
								}
							}
						}
					}
					rth.end();
				} catch (Exception e) {
					e.printStackTrace(System.err);
					MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
					// Any exception inside the transaction is printed and shown as UnknownError.
					// The finish forward below is built only when the loop completes and end
					// returns.
					return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError",e);
				} finally {
					rth.abort();
				}
				
				//	Actionform vorbereiten und fertig
				FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
				finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
				finishActionForm.setReloadTab(true);
				request.setAttribute("FinishClipBoardActionForm",finishActionForm);
				actionForward = mapping.findForward("finishClipBoard");
			}
			
			return actionForward;
		} catch (Exception e) {
			// Failures outside the transaction, such as a failing cast of the target to
			// FolderObjectClientBean, are printed and shown as the same UnknownError box.
			e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError",e);
		}
	}
}
