package valdator.desk4web.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of the links tab: the link and its subject (null: not read yet).
 */
public class LinksEntryBean extends DefaultEntryBean
{
	private String link = null;
	private String subject = null;

	public LinksEntryBean(Object object)
	{
		super(object);
	}

	public String getLink()
	{
		return this.link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getSubject()
	{
		return this.subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}
}
