package valdator.desk4web.editmasks.links.common;

/**
 * A link of the object on its links edit tab.
 */
public class LinkBean
{
	private String objectId = null;
	private String link = null;
	private String description = null;

	public String getObjectId()
	{
		return this.objectId;
	}

	public void setObjectId(String objectId)
	{
		this.objectId = objectId;
	}

	public String getLink()
	{
		return this.link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
