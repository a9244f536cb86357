package valdator.roiwebui.pagecontrol.beans;

/**
 * A QuickActionController entry: a button of a window's control bar (icon, hint text, the
 * JavaScript action it runs), whether it needs a selected object and which access on it
 * ("write", "protected" or "").
 */
public class QuickActionControlBean
{
	private String identifier = null;
	private String action = null;
	private String iconImage = null;
	private String text = null;
	private boolean needsObjectId = false;
	private String objectAccess = "";
	private String parameterAccessIdentifier = null;

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getIconImage()
	{
		return iconImage;
	}

	public void setIconImage(String iconImage)
	{
		this.iconImage = iconImage;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public boolean getNeedsObjectId()
	{
		return needsObjectId;
	}

	public void setNeedsObjectId(boolean needsObjectId)
	{
		this.needsObjectId = needsObjectId;
	}

	public String getObjectAccess()
	{
		return objectAccess;
	}

	public void setObjectAccess(String objectAccess)
	{
		this.objectAccess = objectAccess == null ? "" : objectAccess;
	}

	public String getParameterAccessIdentifier()
	{
		return parameterAccessIdentifier;
	}

	public void setParameterAccessIdentifier(String parameterAccessIdentifier)
	{
		this.parameterAccessIdentifier = parameterAccessIdentifier;
	}
}
