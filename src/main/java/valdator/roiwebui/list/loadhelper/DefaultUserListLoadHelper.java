package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.common.UserItemContainer;
import valdator.webcomponents.common.WebContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the user list: the users (and folders) of the user folder the list form names.
 */
public class DefaultUserListLoadHelper extends BaseListLoadHelper
{
	private DefaultFileListLoadHelper fileListHelper = null;

	public DefaultUserListLoadHelper(WebContext webContext, HttpServletRequest request)
	{
		super(webContext, request);
		fileListHelper = new DefaultFileListLoadHelper(webContext, request);
	}

	public FolderObjectClientBean getFolderObject(SessionController sessionController, BaseListActionForm listForm) throws Exception
	{
		return fileListHelper.getFolderObject(sessionController, listForm);
	}

	public void handleParentFolder(SessionController sessionController, BaseListActionForm listForm, GlobalObjectClientBean folder) throws Exception
	{
		fileListHelper.handleParentFolder(sessionController, listForm, folder);
	}

	public UserItemContainer[] getItemContainerFromFolder(SessionController sessionController, FolderObjectClientBean folder, String displayIdentifier) throws Exception
	{
		GlobalObjectClientBean[] items = folder.getItems();
		if (items == null)
		{
			return new UserItemContainer[0];
		}
		UserItemContainer[] itemContainer = new UserItemContainer[items.length];
		for (int i = 0; i < items.length; i++)
		{
			itemContainer[i] = new UserItemContainer(items[i], folder, displayIdentifier);
		}
		return itemContainer;
	}
}
