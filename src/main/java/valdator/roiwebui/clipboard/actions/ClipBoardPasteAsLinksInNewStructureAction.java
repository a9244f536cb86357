/*
 * Pastes the clipboard into a target folder by rebuilding folder trees there: each clipboard
 * folder is recreated under the target, and documents are added as links, recursively. execute
 * resolves the target and the applicable containers, handles each object id once, refuses
 * same-path folders and name clashes, and runs every change in one RoiTransactionHandler before
 * forwarding to finishClipBoard. Unlike the plain link paste, it never asks about ACLs; it hands
 * each accepted top-level object to linkInNewStructure, which does the recursive work.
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
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Diese Klasse erledigt das Einfügen von der Zwischenablage als Verknüpfungen in einer neuen Ordnerstruktur.
 */

public class ClipBoardPasteAsLinksInNewStructureAction extends ClipBoardPasteAction {
	@Override
	public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
	    throws IOException, ServletException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward from the session check is kept and makes the transaction block
			// below be skipped.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			
			//	Sessioncontroller
			SessionController sessionController = login.getSessionController();
			ClipBoardHelper clipBoardHelper = new ClipBoardHelper(request);
			
			//	Actionform für das Einfügen von der Zwischenabloge
			ClipBoardPasteActionForm actionForm = (ClipBoardPasteActionForm)form;
			
			//	Zielobject
			FolderObjectClientBean toFolderObject = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
			ArrayList containerList = clipBoardHelper.getPasteAsLinkClipBoard(toFolderObject);
			if(containerList.size()==0) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
			} else {
				//	Handle Acl
				if (actionForm.getHandleAcl()==null || actionForm.getHandleAcl().trim().length()<=0) {
					// An empty ACL mode simply becomes KEEP without asking. The mode is not read
					// again in this class; new folders take their ACL from the source folders
					// inside linkInNewStructure.
					actionForm.setHandleAcl("KEEP");
				}
			}
			
			// Records the top-level object ids seen across all containers, so each is handled once
			// per request. Objects reached only through recursion in linkInNewStructure are not
			// recorded here.
			Hashtable idHash = new Hashtable();
			if(actionForward==null) {
				//	Transaktion starten 
				RoiTransactionHandler rth = new RoiTransactionHandler();
				try {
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
										// Only top-level clipboard folders are checked against the
										// target's path; subfolders visited during recursion get
										// no such check.
										if(rfs.isFolderInTheSamePath((FolderObjectClientBean)clipBoardItemBean.getGlobalObject(),toFolderObject)) {
											MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
											return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.SamePath");
										}
									}
									//	Testen ob man das Objekt schon im Ordner hat
									if (toFolderObject.getItem(clipBoardItemBean.getGlobalObject().getName())==null) {
										GlobalObjectClientBean gocb = clipBoardItemBean.getGlobalObject();
										linkInNewStructure(sessionController,toFolderObject,gocb);
									} else {
										//	Der Name darf nicht doppelt im Ordner vorkommen
										MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
										// The name test above covers only the top-level item
										// against the target folder. A clash stops the whole
										// paste, while nested items created by linkInNewStructure
										// get no name test in this class.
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
					return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError",e);
				} finally {
					// abort runs on every exit from the try, including the early message-box
					// returns that never reach end.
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
			e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError",e);
		}
	}
	
	/**
	 * Recursively mirrors obj below targetFolder. A folder is recreated through
	 * RoiFileSystem.createFullpath with the source folder's name and ACL, and each child is
	 * processed into that new folder; anything else is added to targetFolder as a link. For
	 * example, pasting folder A, holding document d and subfolder B with document e, into T yields
	 * T/A with d and T/A/B with e. Recursion depth equals the nesting depth of the source tree,
	 * and any exception propagates to execute's transaction catch.
	 */
	private void linkInNewStructure(SessionController sessionController, FolderObjectClientBean targetFolder, GlobalObjectClientBean obj) throws Exception {
		// The branch follows getIsFolder, not instanceof, so a bean reporting true must also be a
		// FolderObjectClientBean or the cast below throws.
		if(obj.getIsFolder()) {
			FolderObjectClientBean folder = (FolderObjectClientBean) obj;
			RoiFileSystem rfs = new RoiFileSystem(sessionController);
			FolderObjectClientBean folderCopy = rfs.createFullpath(folder.getName(),targetFolder,folder.getAcl());
			GlobalObjectClientBean[] items = folder.getItems();
			// A null item array is treated like an empty folder: the new folder is still created
			// but gets no children.
			if(items!=null) {
				int len = items.length;
				for (int i = 0;i<len;i++) {
					linkInNewStructure(sessionController,folderCopy,items[i]);
				}
			}
		} else {
			//	Dokumente kommen einfach in den Ordner
			targetFolder.addItem(obj);
		}
		
	}

}
