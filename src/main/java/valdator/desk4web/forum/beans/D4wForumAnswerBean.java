package valdator.desk4web.forum.beans;

import java.util.Date;

/**
 * An answer shown on the view mask of a forum entry (the answers of all depths, in thread order).
 */
public class D4wForumAnswerBean
{
	private String subject = null;
	private String description = null;
	private Date lastModifyDate = null;
	private String lastModifier = null;
	private String text = null;

	public String getSubject()
	{
		return this.subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Date getLastModifyDate()
	{
		return this.lastModifyDate;
	}

	public void setLastModifyDate(Date lastModifyDate)
	{
		this.lastModifyDate = lastModifyDate;
	}

	public String getLastModifier()
	{
		return this.lastModifier;
	}

	public void setLastModifier(String lastModifier)
	{
		this.lastModifier = lastModifier;
	}

	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
