package valdator.roiwebui.pagecontrol.beans;

/**
 * A ToolbarMenuController entry: the menu (MenuController identifier) shown for objects of a class
 * (ClassName), in folders of a class (ParentClassName) or of an area (ParentAreaName); an unset
 * criterion matches any value.
 */
public class ToolbarMenuControlBean
{
	private String name = null;
	private String menuName = null;
	private String executeFunction = null;
	private String className = null;
	private String parentClassName = null;
	private String parentAreaName = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getMenuName()
	{
		return menuName;
	}

	public void setMenuName(String menuName)
	{
		this.menuName = menuName;
	}

	/**
	 * The JavaScript function the page calls with the chosen entry.
	 */
	public String getExecuteFunction()
	{
		return executeFunction;
	}

	public void setExecuteFunction(String executeFunction)
	{
		this.executeFunction = executeFunction;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getParentClassName()
	{
		return parentClassName;
	}

	public void setParentClassName(String parentClassName)
	{
		this.parentClassName = parentClassName;
	}

	public String getParentAreaName()
	{
		return parentAreaName;
	}

	public void setParentAreaName(String parentAreaName)
	{
		this.parentAreaName = parentAreaName;
	}
}
