package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.ObjectInfoBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.viewmasks.objectinfo.common.ObjectInfoPathItemContainer;
import valdator.webcomponents.common.WebContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the objects of an object's attachment lists: its attachments, or the objects it is
 * attached to, each with the paths it lies in.
 */
public class ObjectInfoPathListLoadHelper extends BaseListLoadHelper
{

	public ObjectInfoPathListLoadHelper(WebContext webContext, HttpServletRequest request)
	{
		super(webContext, request);
	}

	/**
	 * @param attachedTo true: the objects the object is attached to; false: its attachments
	 */
	public ObjectInfoPathItemContainer[] getItemContainer(GlobalObjectClientBean globalObject, boolean attachedTo) throws Exception
	{
		GlobalObjectClientBean[] objects = attachedTo ? globalObject.getAllAttachedTo() : globalObject.getAllAttachments();
		if (objects == null)
		{
			return null;
		}
		RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
		PathHelper pathHelper = new PathHelper();
		WebResourcesProperties wrp = WebResourcesProperties.getInstance();
		ObjectInfoPathItemContainer[] itemContainer = new ObjectInfoPathItemContainer[objects.length];
		for (int i = 0; i < objects.length; i++)
		{
			ObjectInfoBean objectInfoBean = webUIHelper.getObjectInfo(objects[i], request);
			objectInfoBean.setIsInterlaced(i % 2 == 1);
			objectInfoBean.setGlobalObject(objects[i]);
			FolderObjectClientBean[] parents = objects[i].getParents();
			if (parents != null)
			{
				for (int p = 0; p < parents.length; p++)
				{
					PathInfoBean pathInfoBean = pathHelper.getPath(parents[p], request);
					if (pathInfoBean != null)
					{
						pathInfoBean.setIcon(wrp.getSmallIcon(parents[p]));
						pathInfoBean.setIsInterlaced(p % 2 == 1);
						objectInfoBean.getPathList().add(pathInfoBean);
					}
				}
			}
			itemContainer[i] = new ObjectInfoPathItemContainer(objectInfoBean, globalObject, null);
		}
		return itemContainer;
	}
}
