/*
 * Backs up user profile folders through a system-account session. For each name in the
 * pipe-separated userList form attribute, it deletes /Home/<name>/MyFiles/profile.sav and copies
 * MyFiles/profile under that name. All deletes and copies run inside one transaction that is begun
 * first, ended on success and aborted otherwise. After saving, the tab is asked to close and
 * refresh.
 */
package valdator.desk4web.editmasks.admin.userprofile.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAdminSaveUserProfileSaveAction implements EditMaskSaveActionInterface{

	public ActionForward preSaveTabValues(EditMaskContext editMaskContext,GenericEditMaskActionForm actionForm,HttpServletRequest request, SessionController sessionController,ActionMapping mapping) throws Exception{
		ActionForward actionForward=null; // if we want to browse to a new page - we could do this by set actionForward to a none null value
		RoiProperties roiProperties=new RoiProperties();
		CredentialObject credential=new CredentialObject();
		credential.setUserName(roiProperties.getRoiSystemUser());
		credential.setPassWord(roiProperties.getRoiSystemPassword());
		credential.setModulInfo("TestRootFolder");
		// Lookups and changes go through this system-user session rather than the caller's. The
		// finally block disconnects it.
		SessionController adminSC=SessionController.connect(credential);

		RoiTransactionHandler transactionHandler=new RoiTransactionHandler(); 
		try{
			transactionHandler.begin();
			// userList must be present, or the tokenizer constructor throws. The value
			// "jdoe|asmith" handles jdoe and then asmith.
			StringTokenizer tokenizer=new StringTokenizer((String)actionForm.getAttribute("userList"),"|");
			RoiFileSystem fileSystem=new RoiFileSystem(adminSC);
			while(tokenizer.hasMoreElements()){
				String userName=(String)tokenizer.nextElement();
				// Names that would not form a single segment under /Home, such as .. or a/b, are
				// skipped before any path is built.
				if (!isSinglePathSegment(userName)){
					continue;
				}
				FolderObjectClientBean profileFolder=(FolderObjectClientBean)adminSC.findGlobalObjectByPath("/Home/" + userName  + "/MyFiles/profile");
				FolderObjectClientBean homeFolder=(FolderObjectClientBean)adminSC.findGlobalObjectByPath("/Home/" + userName  + "/MyFiles");
				FolderObjectClientBean oldProfileFolder=(FolderObjectClientBean)adminSC.findGlobalObjectByPath("/Home/" + userName  + "/MyFiles/" + "profile.sav");
				// The old backup is removed first, so the copy below can take the name
				// profile.sav. A user without a profile folder still loses the old backup.
				if (oldProfileFolder!=null){
					oldProfileFolder.delete();
				}
				if (profileFolder!=null){
					// For jdoe, /Home/jdoe/MyFiles/profile is copied into /Home/jdoe/MyFiles as
					// profile.sav. The definition is read through the caller's session.
					GlobalObjectClientBeanDefinition globalObjectDefinition=(GlobalObjectClientBeanDefinition)profileFolder.getDefinition(sessionController);
					globalObjectDefinition.setName("profile.sav");
					globalObjectDefinition.setAddToFolderOption(homeFolder);
					GlobalObjectClientBean newProfile=(GlobalObjectClientBean)profileFolder.copy(globalObjectDefinition);
					fileSystem.leaveOwner(newProfile,homeFolder.getOwner());
				}
			}
			// Clearing the handler after end() keeps the finally block from aborting a completed
			// transaction.
			transactionHandler.end();transactionHandler=null;
		}catch(Exception ex){
			throw ex;
		}finally{
			if (transactionHandler!=null){
				transactionHandler.abort();transactionHandler=null;
			}
			adminSC.disconnect();
		}		
		return actionForward;
	}

	/**
	 * Accepts only a non-empty name with no slash or backslash that is not . or ..; for example,
	 * jdoe passes and a\b fails.
	 */
	private boolean isSinglePathSegment(String name){
		return name.length()>0 && name.indexOf('/')<0 && name.indexOf('\\')<0 && !name.equals(".") && !name.equals("..");
	}

	public ActionForward postSaveTabValues(EditMaskContext editMaskContext,GenericEditMaskActionForm actionForm,HttpServletRequest request, SessionController sessionController,ActionMapping mapping) throws Exception{
		ActionForward actionForward=null;// if we want to browse to a new page - we could do this by set actionForward to a none null value
		// Through the request attribute CloseTabInfoBean, the view gets this mask's tab number and
		// the portal's tab number, with refresh set. Returning null keeps the current forward.
		CloseTabInfoBean closeTabInfo=new CloseTabInfoBean();
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		closeTabInfo.setRefresh(true);

		request.setAttribute("CloseTabInfoBean",closeTabInfo);		
		return actionForward;
	}
}
