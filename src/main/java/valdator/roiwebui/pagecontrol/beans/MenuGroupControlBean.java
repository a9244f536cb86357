package valdator.roiwebui.pagecontrol.beans;

import java.util.ArrayList;

/**
 * A MenuGroupController entry: its identifier and its entries (MenuEntryBean), those listed in it and
 * those that name it in their BelongsTo.
 */
public class MenuGroupControlBean
{
	private String identifier = null;
	private ArrayList menuEntries = new ArrayList();

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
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
