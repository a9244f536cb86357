package valdator.desk4web.address.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of an address note: its subject and author.
 */
public class D4wAddressNoteEntryBean extends DefaultEntryBean
{
	private String subject = null;
	private String author = null;

	public D4wAddressNoteEntryBean(Object object)
	{
		super(object);
	}

	public String getSubject()
	{
		return this.subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getAuthor()
	{
		return this.author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}
}
