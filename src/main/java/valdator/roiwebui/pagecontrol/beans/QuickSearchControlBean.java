package valdator.roiwebui.pagecontrol.beans;

/**
 * A QuickSearchController entry: a search the portal footer offers (text key, search option,
 * order).
 */
public class QuickSearchControlBean implements Cloneable
{
	private String name = null;
	private String textKey = null;
	private String searchOption = null;
	private String parameterAccessIdentifier = null;
	private Integer sortOrder = null;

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

	public String getSearchOption()
	{
		return searchOption;
	}

	public void setSearchOption(String searchOption)
	{
		this.searchOption = searchOption;
	}

	public String getParameterAccessIdentifier()
	{
		return parameterAccessIdentifier;
	}

	public void setParameterAccessIdentifier(String parameterAccessIdentifier)
	{
		this.parameterAccessIdentifier = parameterAccessIdentifier;
	}

	public Integer getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
