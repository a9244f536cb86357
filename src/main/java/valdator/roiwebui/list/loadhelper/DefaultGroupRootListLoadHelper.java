package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.webcomponents.common.WebContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the group list of the group folders: like the group list, with the folder the listed
 * object lies in (the object itself when it is a folder).
 */
public class DefaultGroupRootListLoadHelper extends DefaultGroupListLoadHelper
{

	public DefaultGroupRootListLoadHelper(WebContext webContext, HttpServletRequest request)
	{
		super(webContext, request);
	}

	@Override
	public FolderObjectClientBean getFolderObject(SessionController sessionController, BaseListActionForm listForm) throws Exception
	{
		GlobalObjectClientBean object = super.getFolderObject(sessionController, listForm);
		if (object instanceof FolderObjectClientBean)
		{
			return (FolderObjectClientBean) object;
		}
		FolderObjectClientBean[] parents = object.getParents();
		return parents != null && parents.length > 0 ? parents[0] : null;
	}
}
