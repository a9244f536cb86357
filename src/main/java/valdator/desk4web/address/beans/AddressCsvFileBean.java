package valdator.desk4web.address.beans;

/**
 * A CSV file made by an export: its name and its download URL, shown in the message box.
 */
public class AddressCsvFileBean
{
	private String name = null;
	private String url = null;

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
