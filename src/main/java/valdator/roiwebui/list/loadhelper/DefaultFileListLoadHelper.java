package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.common.DefaultFileListItemContainer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListItemContainer;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the list of a folder: the folder the list form names, the way up to its parent, and its
 * items (links shown as the object they point to, with the link kept as original object).
 */
public class DefaultFileListLoadHelper extends BaseListLoadHelper
{

	public DefaultFileListLoadHelper(WebContext webContext, HttpServletRequest request)
	{
		super(webContext, request);
	}

	/**
	 * The folder of the list: the form's folder, else the start folder of its area (then also
	 * kept as the form's folder).
	 */
	public FolderObjectClientBean getFolderObject(SessionController sessionController, BaseListActionForm listForm) throws Exception
	{
		return (FolderObjectClientBean) getListObject(sessionController, listForm);
	}

	/**
	 * The object the list form names (folderId, else startFolderId).
	 */
	protected GlobalObjectClientBean getListObject(SessionController sessionController, BaseListActionForm listForm) throws Exception
	{
		String folderId = listForm.getFolderId();
		if (folderId == null || folderId.length() == 0 || folderId.equals("-1"))
		{
			folderId = listForm.getStartFolderId();
			listForm.setFolderId(folderId);
		}
		return sessionController.getGlobalObjectById(new Long(folderId));
	}

	/**
	 * Sets the chain id of the way up on the list form; there is none at the start folder of the
	 * area.
	 */
	public void handleParentFolder(SessionController sessionController, BaseListActionForm listForm, GlobalObjectClientBean folder) throws Exception
	{
		if (folder != null && listForm.getStartFolderId() != null && listForm.getStartFolderId().equals("" + folder.getId()))
		{
			listForm.setParentChainId(null);
		}
		else
		{
			handleParentChainId(listForm);
		}
	}

	/**
	 * The list of item containers handed over as an object array (e.g. the files or links of an
	 * object on a mask's tab).
	 */
	public ArrayList getItemList(String chainId, Object[] itemContainer, int startPos, int endPos) throws Exception
	{
		ListItemContainer[] containers = null;
		if (itemContainer != null)
		{
			containers = new ListItemContainer[itemContainer.length];
			System.arraycopy(itemContainer, 0, containers, 0, itemContainer.length);
		}
		return getItemList(chainId, containers, startPos, endPos);
	}

	/**
	 * The items of the folder, in the folder's area.
	 */
	public DefaultFileListItemContainer[] getItemContainerFromFolder(SessionController sessionController, FolderObjectClientBean folder, String displayIdentifier) throws Exception
	{
		GlobalObjectClientBean[] items = folder.getItems();
		if (items == null)
		{
			return new DefaultFileListItemContainer[0];
		}
		String areaName = folder.getAreaName();
		DefaultFileListItemContainer[] itemContainer = new DefaultFileListItemContainer[items.length];
		for (int i = 0; i < items.length; i++)
		{
			itemContainer[i] = new DefaultFileListItemContainer(items[i], folder, displayIdentifier);
			itemContainer[i].setAreaName(areaName);
		}
		return itemContainer;
	}
}
