package valdator.desk4web.editmasks.files.common;

/**
 * A file of the object on its files edit tab.
 */
public class FileBean
{
	private String objectId = null;
	private String name = null;

	public String getObjectId()
	{
		return this.objectId;
	}

	public void setObjectId(String objectId)
	{
		this.objectId = objectId;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
