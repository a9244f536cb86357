package valdator.desk4web.forum.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of the detail list of a forum: the entry's text and author, its answers, the entry it answers (or its folder), and its files, links and attachments.
 */
public class D4wForumDetailEntryBean extends DefaultEntryBean
{
	private String text = null;
	private String userName = null;
	private boolean hasAnswer = false;
	private int answerCount = 0;
	private String parentId = null;
	private String parentName = null;
	private boolean hasFile = false;
	private int fileCount = 0;
	private boolean hasLink = false;
	private int linkCount = 0;
	private int attachmentCount = 0;
	private boolean hasFileOrLinkOrAtta = false;

	public D4wForumDetailEntryBean(Object object)
	{
		super(object);
	}

	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getUserName()
	{
		return this.userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public boolean getHasAnswer()
	{
		return this.hasAnswer;
	}

	public void setHasAnswer(boolean hasAnswer)
	{
		this.hasAnswer = hasAnswer;
	}

	public int getAnswerCount()
	{
		return this.answerCount;
	}

	public void setAnswerCount(int answerCount)
	{
		this.answerCount = answerCount;
	}

	public String getParentId()
	{
		return this.parentId;
	}

	public void setParentId(String parentId)
	{
		this.parentId = parentId;
	}

	public String getParentName()
	{
		return this.parentName;
	}

	public void setParentName(String parentName)
	{
		this.parentName = parentName;
	}

	public boolean getHasFile()
	{
		return this.hasFile;
	}

	public void setHasFile(boolean hasFile)
	{
		this.hasFile = hasFile;
	}

	public int getFileCount()
	{
		return this.fileCount;
	}

	public void setFileCount(int fileCount)
	{
		this.fileCount = fileCount;
	}

	public boolean getHasLink()
	{
		return this.hasLink;
	}

	public void setHasLink(boolean hasLink)
	{
		this.hasLink = hasLink;
	}

	public int getLinkCount()
	{
		return this.linkCount;
	}

	public void setLinkCount(int linkCount)
	{
		this.linkCount = linkCount;
	}

	public int getAttachmentCount()
	{
		return this.attachmentCount;
	}

	public void setAttachmentCount(int attachmentCount)
	{
		this.attachmentCount = attachmentCount;
	}

	public boolean getHasFileOrLinkOrAtta()
	{
		return this.hasFileOrLinkOrAtta;
	}

	public void setHasFileOrLinkOrAtta(boolean hasFileOrLinkOrAtta)
	{
		this.hasFileOrLinkOrAtta = hasFileOrLinkOrAtta;
	}
}
