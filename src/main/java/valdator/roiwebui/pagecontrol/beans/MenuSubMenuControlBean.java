package valdator.roiwebui.pagecontrol.beans;

import java.util.ArrayList;

/**
 * A MenuSubMenuController entry: identifier, text key, icon and its entries (MenuEntryBean).
 */
public class MenuSubMenuControlBean
{
	private String identifier = null;
	private String textKey = null;
	private String icon = null;
	private ArrayList menuEntries = new ArrayList();

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public String getTextKey()
	{
		return textKey;
	}

	public void setTextKey(String textKey)
	{
		this.textKey = textKey;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public ArrayList getMenuEntries()
	{
		return menuEntries;
	}

	public void setMenuEntries(ArrayList menuEntries)
	{
		this.menuEntries = menuEntries;
	}
}
