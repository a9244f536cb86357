package valdator.roiwebui.portal.common;

import valdator.roiwebui.ejb.client.beans.MenuEntryClientBean;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;

/**
 * The parameters of a custom menu entry (a user's bookmark): made from the entry object's own
 * action, parameters and transient parameters and kept under its parameter identifier, so that
 * ExecuteAction finds them.
 */
public class PortalMenuHelper
{

	public ParameterControlBean loadCustomParameters(String parameterIdentifier, MenuEntryClientBean menuEntry,
			ParameterControllerConfigurator configurator) throws Exception
	{
		if (menuEntry.getAction() == null)
		{
			return null;
		}
		ParameterControlBean controlBean = new ParameterControlBean();
		controlBean.setIdentifier(parameterIdentifier);
		controlBean.setAction(menuEntry.getAction());
		controlBean.setParameters(menuEntry.getParameterHash());
		controlBean.setTransParameters(menuEntry.getTransParameterHash());
		configurator.storeConfig(controlBean);
		return controlBean;
	}
}
