package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.common.GroupItemContainer;
import valdator.webcomponents.common.WebContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the group list: the direct members of a group (area Group), or the groups and folders
 * of a group folder (area GroupRoot).
 */
public class DefaultGroupListLoadHelper extends BaseListLoadHelper
{
	protected DefaultFileListLoadHelper fileListHelper = null;

	public DefaultGroupListLoadHelper(WebContext webContext, HttpServletRequest request)
	{
		super(webContext, request);
		fileListHelper = new DefaultFileListLoadHelper(webContext, request);
	}

	/**
	 * The group or folder the list form names.
	 */
	public GlobalObjectClientBean getFolderObject(SessionController sessionController, BaseListActionForm listForm) throws Exception
	{
		return fileListHelper.getListObject(sessionController, listForm);
	}

	public void handleParentFolder(SessionController sessionController, BaseListActionForm listForm, GlobalObjectClientBean folder) throws Exception
	{
		fileListHelper.handleParentFolder(sessionController, listForm, folder);
	}

	public GroupItemContainer[] getItemContainer(SessionController sessionController, GlobalObjectClientBean groupOrFolder, String displayIdentifier) throws Exception
	{
		GlobalObjectClientBean[] items = null;
		String areaName = "GroupRoot";
		if (groupOrFolder instanceof DirectoryGroupObjectClientBean)
		{
			DirectoryObjectClientBean[] members = ((DirectoryGroupObjectClientBean) groupOrFolder).getDirectMembers();
			items = members;
			areaName = "Group";
		}
		else if (groupOrFolder instanceof FolderObjectClientBean)
		{
			items = ((FolderObjectClientBean) groupOrFolder).getItems();
		}
		if (items == null)
		{
			return new GroupItemContainer[0];
		}
		GroupItemContainer[] itemContainer = new GroupItemContainer[items.length];
		for (int i = 0; i < items.length; i++)
		{
			itemContainer[i] = new GroupItemContainer(items[i], groupOrFolder, displayIdentifier);
			itemContainer[i].setAreaName(areaName);
		}
		return itemContainer;
	}
}
