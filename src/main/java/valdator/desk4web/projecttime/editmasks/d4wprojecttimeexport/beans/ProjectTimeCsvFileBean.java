package valdator.desk4web.projecttime.editmasks.d4wprojecttimeexport.beans;

/**
 * The CSV file made by the project time export: its name and its download URL.
 */
public class ProjectTimeCsvFileBean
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
