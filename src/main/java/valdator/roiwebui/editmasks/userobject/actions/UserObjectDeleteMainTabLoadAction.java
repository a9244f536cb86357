/*
 * Resolves each comma-separated id in the form's object ids through the session controller and
 * gathers user display names. A user object adds its own name, a folder adds every user in it and,
 * recursively, in its sub-folders, and any other object type is skipped. The names are stored as
 * the userList attribute in the order they were found.
 */
package valdator.roiwebui.editmasks.userobject.actions;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserObjectDeleteMainTabLoadAction implements EditMaskLoadActionInterface
{

	public UserObjectDeleteMainTabLoadAction()
	{
		super();
	}

	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception
	{
		ActionForward actionForward=null;

		// With no object ids, userList is never set at all, rather than set empty.
		if (actionForm.getObjectIds() != null)
		{
			String objectIds=actionForm.getObjectIds();
			GlobalObjectClientBean globalObject;
			ArrayList userList=new ArrayList();
			
			StringTokenizer st=new StringTokenizer(objectIds, ",");
			while (st.hasMoreTokens())
			{
				// Each token is parsed as a Long; a non-numeric token, including one with spaces,
				// throws NumberFormatException out of the method.
				globalObject=sessionController.getGlobalObjectById(new Long(st.nextToken()));				
				if(globalObject instanceof DirectoryUserObjectClientBean)
				{
					userList.add(getUserName((DirectoryUserObjectClientBean)globalObject));
				}
				else if(globalObject instanceof FolderObjectClientBean)
				{
					getUsersFromFolder((FolderObjectClientBean)globalObject , userList);
				}
			}
			actionForm.setAttribute("userList",userList);
		}
		
		return null;
	}

	public ActionForward postLoadTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		return null;
	}
	
	
	/**
	 * Walks the folder depth-first, appending users in item order; a folder whose items are null
	 * adds nothing. A user reached twice is added twice.
	 */
	private void getUsersFromFolder(FolderObjectClientBean folder, ArrayList userList)throws Exception
	{
		GlobalObjectClientBean[] gos=folder.getItems();
		if(gos!=null)
		{
			int len=gos.length;
			for(int i=0;i<len;i++)
			{
				if(gos[i] instanceof DirectoryUserObjectClientBean)
				{
					userList.add(getUserName((DirectoryUserObjectClientBean)gos[i]));
				}
				else if(gos[i] instanceof FolderObjectClientBean)
				{
					getUsersFromFolder((FolderObjectClientBean)gos[i],userList);
				}
			}
		}
	}

	/**
	 * Returns the name, followed by the trimmed full name in parentheses when that is not blank;
	 * for name abc and full name " Abc Def " the result is "abc (Abc Def)".
	 */
	private String getUserName(DirectoryUserObjectClientBean user)throws Exception
	{
		String name=user.getName();
		InfoUserProfileObjectClientBean infoUser=user.getInfoUserProfile();
		String fullName=infoUser.getFullName().trim();
		if(fullName.length()>0)
		{
			name+=" ("+fullName+")";
		}
		return name;
	}
	
}
