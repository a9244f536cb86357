package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.common.VersionObjectItemContainer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the list of the installed versions: all version objects.
 */
public class VersionObjectListLoadHelper extends BaseListLoadHelper
{
	private SessionController sessionController = null;

	public VersionObjectListLoadHelper(WebContext webContext, HttpServletRequest request) throws Exception
	{
		super(webContext, request);
		sessionController = (SessionController) WebSessionHelper.getSessionController(request);
	}

	public VersionObjectItemContainer[] getItemContainer(BaseListActionForm form) throws Exception
	{
		ClassObjectClientBean classObject = sessionController.getClassObject(VersionObjectClientBean.CLASS_NAME);
		SuperObjectClientBean[] versions = sessionController.getSuperObjectByAttribute(sessionController,
				GlobalObjectClientBean.NAME_ATTRIBUTE, null, false, classObject);
		if (versions == null)
		{
			return new VersionObjectItemContainer[0];
		}
		VersionObjectItemContainer[] itemContainer = new VersionObjectItemContainer[versions.length];
		for (int i = 0; i < versions.length; i++)
		{
			itemContainer[i] = new VersionObjectItemContainer(versions[i], null, form.getDisplayIdentifier());
		}
		return itemContainer;
	}
}
