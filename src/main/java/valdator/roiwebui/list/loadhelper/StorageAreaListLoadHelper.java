package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.viewmasks.objectinfo.common.StorageAreaItemContainer;
import valdator.webcomponents.common.WebContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the list of the paths the object lies in (the way from the start folder of an area to the object).
 */
public class StorageAreaListLoadHelper extends BaseListLoadHelper
{

	public StorageAreaListLoadHelper(WebContext webContext, HttpServletRequest request)
	{
		super(webContext, request);
	}

	public StorageAreaItemContainer[] getItemContainer(GlobalObjectClientBean globalObject) throws Exception
	{
		PathHelper pathHelper = new PathHelper();
		PathInfoBean[] paths = pathHelper.getAllFolderPaths(globalObject, false, request);
		if (paths == null)
		{
			return null;
		}
		WebResourcesProperties wrp = WebResourcesProperties.getInstance();
		StorageAreaItemContainer[] itemContainer = new StorageAreaItemContainer[paths.length];
		for (int i = 0; i < paths.length; i++)
		{
			if (paths[i].getGlobalObject() != null)
			{
				paths[i].setIcon(wrp.getSmallIcon(paths[i].getGlobalObject()));
			}
			paths[i].setIsInterlaced(i % 2 == 1);
			itemContainer[i] = new StorageAreaItemContainer(paths[i], globalObject, null);
		}
		return itemContainer;
	}
}
