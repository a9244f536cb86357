package valdator.desk4web.address.editmasks.d4waddressimport.beans;

/**
 * A link of an imported address.
 */
public class AddressLinkBean
{
	private String subject = null;
	private String link = null;
	private boolean defaultLink = false;

	public String getSubject()
	{
		return this.subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getLink()
	{
		return this.link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public boolean getDefaultLink()
	{
		return this.defaultLink;
	}

	public void setDefaultLink(boolean defaultLink)
	{
		this.defaultLink = defaultLink;
	}
}
