/*
 * Deletes each user whose id is listed in the form's comma-separated object ids, then asks for the
 * mask tab to close with a refresh. Each delete carries system options on a fresh definition of
 * that user: the user chosen in the resultlist attribute as childUser, the folder given by the
 * form's folder id, and optionally deleteUserHome. Each user is deleted in its own transaction, so
 * one failure is printed and aborted without stopping the rest. Errors only go to standard error;
 * the tab is closed either way.
 */
package valdator.roiwebui.editmasks.userobject.actions;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserObjectDeleteMainTabSaveAction implements EditMaskSaveActionInterface
{

	public UserObjectDeleteMainTabSaveAction()
	{
		super();
	}

	public ActionForward preSaveTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		RoiTransactionHandler rth=null;
		ActionForward actionForward=null;		
		try
		{
			if (actionForward == null)
			{
				boolean delHomeFolder=false;
				DirectoryUserObjectClientBean childUser=null;
				// deleteHome is read through its string form, so only "true" in any letter case
				// turns on home-folder deletion; a null attribute keeps it off.
				Object deleteHome = actionForm.getAttribute("deleteHome");
				if(deleteHome!=null)
				{
					delHomeFolder=new Boolean(deleteHome.toString()).booleanValue();
				}
				// A resultlist id that is null, not numeric or not a user object throws here,
				// which skips every deletion and goes straight to the outer catch.
				childUser= (DirectoryUserObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getAttribute("resultlist").toString()));
				GlobalObjectClientBean folderObject = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
				StringTokenizer st=new StringTokenizer(actionForm.getObjectIds(), ",");
				GlobalObjectClientBean user;
				// The token count is taken up front and the loop consumes exactly that many
				// tokens; ids that resolve to null are skipped.
				int len = st.countTokens();
				for (int i = 0; i < len; i++)
				{
					user = sessionController.getGlobalObjectById(new Long(st.nextToken()));
					if (user != null)
					{
						GlobalObjectClientBeanDefinition userDef=(GlobalObjectClientBeanDefinition)user.getNewDefinition(sessionController);
						if(delHomeFolder)
						{
							userDef.setSystemOption("deleteUserHome", "true");
						}
						userDef.setSystemOption("childUser", childUser);
						userDef.setSystemOption("parentFolderOfDeleteObject", folderObject);
						rth= new RoiTransactionHandler(
								TransactionProperties.getDeleteTransactionTimeout()
							);
						try
						{
							rth.begin();
							
							user.delete(userDef);
							
							// rth is cleared only after end succeeds, so the finally block aborts
							// exactly the transactions that failed in begin, delete or end.
							rth.end();
							rth=null;
						}
						catch(Exception e)
						{
							e.printStackTrace(System.err);
						}
						finally
						{
							try
							{
								if(rth!=null)
								{
									rth.abort();
									rth=null;
								}
							}
							catch(Exception ex)
							{				
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		
		CloseTabInfoBean closeTabInfo=new CloseTabInfoBean();
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		closeTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", closeTabInfo);
		return null;
	}

	public ActionForward postSaveTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		return null;
	}

}
