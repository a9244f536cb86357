package valdator.roiwebui.pagecontrol.beans;

/**
 * One quick action of a QuickActionSet: the QuickActionController identifier and its place.
 */
public class QuickActionDefBean
{
	private String identifier = null;
	private int sortOrder = 0;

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
