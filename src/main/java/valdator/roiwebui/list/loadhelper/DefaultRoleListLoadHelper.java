package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.common.RoleItemContainer;
import valdator.webcomponents.common.WebContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the ACL list: the entries of an ACL (area RoleAdmin), or the ACLs and folders of an ACL
 * folder (area RoleRoot).
 */
public class DefaultRoleListLoadHelper extends BaseListLoadHelper
{
	protected DefaultFileListLoadHelper fileListHelper = null;

	public DefaultRoleListLoadHelper(WebContext webContext, HttpServletRequest request)
	{
		super(webContext, request);
		fileListHelper = new DefaultFileListLoadHelper(webContext, request);
	}

	/**
	 * The ACL or folder the list form names.
	 */
	public GlobalObjectClientBean getFolderObject(SessionController sessionController, BaseListActionForm listForm) throws Exception
	{
		return fileListHelper.getListObject(sessionController, listForm);
	}

	public void handleParentFolder(SessionController sessionController, BaseListActionForm listForm, GlobalObjectClientBean folder) throws Exception
	{
		fileListHelper.handleParentFolder(sessionController, listForm, folder);
	}

	public RoleItemContainer[] getItemContainer(SessionController sessionController, GlobalObjectClientBean roleOrFolder, String displayIdentifier) throws Exception
	{
		GlobalObjectClientBean[] items = null;
		String areaName = "RoleRoot";
		Object[] entries = null;
		if (roleOrFolder instanceof AccessControlListObjectClientBean)
		{
			entries = ((AccessControlListObjectClientBean) roleOrFolder).getAccessControlEntries();
			areaName = "RoleAdmin";
		}
		else if (roleOrFolder instanceof FolderObjectClientBean)
		{
			items = ((FolderObjectClientBean) roleOrFolder).getItems();
		}
		if (entries == null)
		{
			entries = items;
		}
		if (entries == null)
		{
			return new RoleItemContainer[0];
		}
		RoleItemContainer[] itemContainer = new RoleItemContainer[entries.length];
		for (int i = 0; i < entries.length; i++)
		{
			itemContainer[i] = new RoleItemContainer(entries[i], roleOrFolder, displayIdentifier);
			itemContainer[i].setAreaName(areaName);
		}
		return itemContainer;
	}
}
