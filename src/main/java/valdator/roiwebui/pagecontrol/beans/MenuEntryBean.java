package valdator.roiwebui.pagecontrol.beans;

/**
 * One entry of a configured menu, sub menu or group. Type 1: sub menu, 2: group, 3: separator,
 * 4: line break, 5: menu entry (MenuEntryController); the identifier names the sub menu, group or
 * entry.
 */
public class MenuEntryBean
{
	private String identifier = null;
	private int type = 5;
	private int sortOrder = 0;
	private ParameterBean parameters = null;

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public ParameterBean getParameters()
	{
		return parameters;
	}

	public void setParameters(ParameterBean parameters)
	{
		this.parameters = parameters;
	}
}
