package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.viewmasks.objectinfo.common.StorageAreaAllItemContainer;
import valdator.webcomponents.common.WebContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the list of the folders the object lies in (the path of each parent folder).
 */
public class StorageAreaAllListLoadHelper extends BaseListLoadHelper
{

	public StorageAreaAllListLoadHelper(WebContext webContext, HttpServletRequest request)
	{
		super(webContext, request);
	}

	public StorageAreaAllItemContainer[] getItemContainer(GlobalObjectClientBean globalObject, SessionController sessionController) throws Exception
	{
		PathHelper pathHelper = new PathHelper();
		PathInfoBean[] paths = pathHelper.getAllFolderPaths(globalObject, true, request);
		if (paths == null)
		{
			return null;
		}
		WebResourcesProperties wrp = WebResourcesProperties.getInstance();
		StorageAreaAllItemContainer[] itemContainer = new StorageAreaAllItemContainer[paths.length];
		for (int i = 0; i < paths.length; i++)
		{
			if (paths[i].getGlobalObject() != null)
			{
				paths[i].setIcon(wrp.getSmallIcon(paths[i].getGlobalObject()));
			}
			paths[i].setIsInterlaced(i % 2 == 1);
			itemContainer[i] = new StorageAreaAllItemContainer(paths[i], globalObject, null);
		}
		return itemContainer;
	}
}
