package valdator.desk4web.address.editmasks.d4waddresslink.beans;

/**
 * One link on the link tab of the address edit mask.
 */
public class AddressLinkBean
{
	private String linkId = null;
	private String subject = null;
	private String link = null;
	private boolean defaultLink = false;

	public String getLinkId()
	{
		return this.linkId;
	}

	public void setLinkId(String linkId)
	{
		this.linkId = linkId;
	}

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
