package valdator.roiwebui.pagecontrol.beans;

import java.util.ArrayList;

/**
 * A ViewMaskController entry: the tabs (ViewMaskTabControlBean) of a view mask, its tiles, the
 * page it forwards to and the masks it adds its tabs to.
 */
public class ViewMaskControlBean
{
	private String name = null;
	private String mainTile = null;
	private String buttonTile = null;
	private String forwardPage = null;
	private ArrayList tabs = new ArrayList();
	private ArrayList belongsToMasks = new ArrayList();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getMainTile()
	{
		return mainTile;
	}

	public void setMainTile(String mainTile)
	{
		this.mainTile = mainTile;
	}

	public String getButtonTile()
	{
		return buttonTile;
	}

	public void setButtonTile(String buttonTile)
	{
		this.buttonTile = buttonTile;
	}

	public String getForwardPage()
	{
		return forwardPage;
	}

	public void setForwardPage(String forwardPage)
	{
		this.forwardPage = forwardPage;
	}

	public ArrayList getTabs()
	{
		return tabs;
	}

	public void setTabs(ArrayList tabs)
	{
		this.tabs = tabs;
	}

	public ArrayList getBelongsToMasks()
	{
		return belongsToMasks;
	}

	public void setBelongsToMasks(ArrayList belongsToMasks)
	{
		this.belongsToMasks = belongsToMasks;
	}
}
