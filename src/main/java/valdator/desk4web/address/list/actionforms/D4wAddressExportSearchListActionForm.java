package valdator.desk4web.address.list.actionforms;

import valdator.roiwebui.list.actionforms.BaseListActionForm;

/**
 * The list of the address export search: the query, the ids of the addresses found (comma separated) and their count.
 */
public class D4wAddressExportSearchListActionForm extends BaseListActionForm
{
	private String query = null;
	private String addressIds = null;
	private long searchCount = 0;

	public String getQuery()
	{
		return this.query;
	}

	public void setQuery(String query)
	{
		this.query = query;
	}

	public String getAddressIds()
	{
		return this.addressIds;
	}

	public void setAddressIds(String addressIds)
	{
		this.addressIds = addressIds;
	}

	public long getSearchCount()
	{
		return this.searchCount;
	}

	public void setSearchCount(long searchCount)
	{
		this.searchCount = searchCount;
	}
}
