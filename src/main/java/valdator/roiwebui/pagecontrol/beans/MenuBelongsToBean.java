package valdator.roiwebui.pagecontrol.beans;

/**
 * A menu, sub menu or group a menu entry belongs to. Type 0: menu, 1: sub menu, 2: group.
 */
public class MenuBelongsToBean
{
	public static final int TYPE_MENU = 0;
	public static final int TYPE_SUBMENU = 1;
	public static final int TYPE_GROUP = 2;

	private int type = TYPE_MENU;
	private String identifier = null;
	private int sortOrder = 0;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}
}
