package valdator.desk4web.address.viewmasks.beans;

/**
 * One link shown on an address's view mask.
 */
public class AddressLinkBean
{
	private String subject = null;
	private String link = null;
	private boolean defaultLink = false;
	private boolean isLast = false;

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

	public boolean getIsLast()
	{
		return this.isLast;
	}

	public void setIsLast(boolean isLast)
	{
		this.isLast = isLast;
	}
}
