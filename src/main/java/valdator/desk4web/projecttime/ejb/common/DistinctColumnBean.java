package valdator.desk4web.projecttime.ejb.common;

/**
 * A value found in a column of the entries of a folder (the key of the column, its data type, the value).
 */
public class DistinctColumnBean
{
	private String key = null;
	private int type = 0;
	private String value = null;

	public String getKey()
	{
		return this.key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public int getType()
	{
		return this.type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
