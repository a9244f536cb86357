/*
 * Restores previously deleted objects into a folder, given a comma-separated list of object ids
 * and a folder id. All objects are loaded first. If any object's name already exists in the
 * folder, the whole request stops with a message box before anything is changed. For each object,
 * the folder's delete relation to it is reorganised in its own transaction, and extra delete
 * relations are deleted. The tab then closes with a refresh. Missing ids or any failure show a
 * message box.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.RestoreDeletedObjectsActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.viewmasks.beans.CloseTabInfoBean;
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

public class RestoreDeletedObjectsAction extends Action {

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response
	) throws IOException, ServletException
	{

		try
		{
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);	
			// The timeout forward is not returned early. It only gates the restore step further
			// down through the null check.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			RestoreDeletedObjectsActionForm actionForm = (RestoreDeletedObjectsActionForm)form;
			SessionController sessionController = login.getSessionController();
			WebContext wc = WebContext.getInstance(request);
			WebHelper webHelper = new WebHelper();
			if(actionForm.getObjectIds() != null && !actionForm.getObjectIds().equals("")) {
				
				// Example: "12,15" gives two tokens and two lookups. A token that is not numeric
				// makes new Long throw, and the outer catch then shows the UnknownError message
				// box.
				StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
				ArrayList delObjects = new ArrayList();
				
				while(st.hasMoreTokens()) {
					delObjects.add(sessionController.getGlobalObjectById(new Long(st.nextToken())));
				}
				FolderObjectClientBean folderObject = (FolderObjectClientBean)sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
				
				int delObjLen = delObjects.size();
				
				// This name check runs before any transaction starts, so a single clash leaves
				// every object unrestored.
				for(int i = 0; i < delObjLen; i++) {
					if(folderObject.getItem(((GlobalObjectClientBean)delObjects.get(i)).getName()) != null) {
						
						MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
						actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.viewmask.deletedobjects.message.ObjectExistsInFolder");
						return actionForward;
					}
					
				}
				if(actionForward == null) {
					
					RoiTransactionHandler rth = null;
					try {
						// Each object is restored in its own transaction. If a later object fails,
						// the objects before it stay restored.
						for(int i = 0; i < delObjLen; i++) {
							rth = new RoiTransactionHandler();
							rth.begin();
							
							GlobalObjectClientBean restoreObject = (GlobalObjectClientBean)delObjects.get(i);
							// Fetches the folder's FolderDeleteRelation relations that point at
							// this object, with the folder as the left object and the restored
							// object as the right.
							RelationObjectClientBean[] allRel = folderObject.getRelations(
									FolderDeleteRelationObjectClientBean.CLASS_NAME, 
									RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, 
									RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, 
									restoreObject);
							if(allRel != null && allRel.length > 0) {
								// Only the first relation is handed to reorgDeletedItems. Any
								// extra relations for the same object are deleted inside the same
								// transaction.
								folderObject.reorgDeletedItems(new FolderDeleteRelationObjectClientBean[] {(FolderDeleteRelationObjectClientBean)allRel[0]});
								if(allRel.length > 1) {
									for(int j = 1; j < allRel.length; j++) {
										allRel[j].delete();
									}
								}
							}
							rth.end();	
							// Clearing the handler after end() stops the finally block from
							// aborting a transaction that has already been committed.
							rth = null;
						}
					}
					catch(Exception e) {
						e.printStackTrace(System.err);
						// Rethrowing lets the outer catch turn the failure into the UnknownError
						// message box after the finally block has aborted the open transaction.
						throw e;
					}
					finally {
						try {
							if(rth != null) {
								rth.abort();
								rth = null;
							}
						}
						catch(Exception e) {}
					}
					
					CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
					// The tab being closed is the form's portal tab. Its parent tab becomes the
					// portal tab to refresh.
					closeTabInfo.setActualTabNumber(actionForm.getPortalTabNumber());
					closeTabInfo.setPortalTabNumber(actionForm.getParentTabNumber());
					closeTabInfo.setRefresh(true);
					request.setAttribute("CloseTabInfoBean", closeTabInfo);

					// Reached only when there was no name clash and every transaction ended
					// without error.
					actionForward = mapping.findForward("closeTab");
					
				}
			}
			else {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoId");
				return actionForward;
			}
			return actionForward;
		} 
		catch (Exception e) {
			e.printStackTrace(System.err);
			MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
			return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
		}
		
		
	}

}
