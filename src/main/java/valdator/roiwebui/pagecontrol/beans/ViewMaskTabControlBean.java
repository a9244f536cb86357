package valdator.roiwebui.pagecontrol.beans;

import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;

import java.util.ArrayList;

/**
 * One tab of a view mask: its name, text, tile, the load action that fills it, the conditions
 * (ConditionBean) and access identifier it is shown under, and its parameters.
 */
public class ViewMaskTabControlBean
{
	private String name = null;
	private String textKey = null;
	private String tabTile = null;
	private boolean tabActive = false;
	private ArrayList conditions = null;
	private String parameterAccessIdentifier = null;
	private ParameterBean parameterBean = null;
	private String tabLoadAction = null;
	private ViewMaskLoadActionInterface tabLoadActionInterface = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTextKey()
	{
		return textKey;
	}

	public void setTextKey(String textKey)
	{
		this.textKey = textKey;
	}

	public String getTabTile()
	{
		return tabTile;
	}

	public void setTabTile(String tabTile)
	{
		this.tabTile = tabTile;
	}

	public boolean isTabActive()
	{
		return tabActive;
	}

	public void setTabActive(boolean tabActive)
	{
		this.tabActive = tabActive;
	}

	public ArrayList getConditions()
	{
		return conditions;
	}

	public void setConditions(ArrayList conditions)
	{
		this.conditions = conditions;
	}

	public String getParameterAccessIdentifier()
	{
		return parameterAccessIdentifier;
	}

	public void setParameterAccessIdentifier(String parameterAccessIdentifier)
	{
		this.parameterAccessIdentifier = parameterAccessIdentifier;
	}

	public ParameterBean getParameterBean()
	{
		return parameterBean;
	}

	public void setParameterBean(ParameterBean parameterBean)
	{
		this.parameterBean = parameterBean;
	}

	public String getTabLoadAction()
	{
		return tabLoadAction;
	}

	public void setTabLoadAction(String tabLoadAction)
	{
		this.tabLoadAction = tabLoadAction;
	}

	public ViewMaskLoadActionInterface getTabLoadActionInterface()
	{
		return tabLoadActionInterface;
	}

	public void setTabLoadActionInterface(ViewMaskLoadActionInterface tabLoadActionInterface)
	{
		this.tabLoadActionInterface = tabLoadActionInterface;
	}
}
