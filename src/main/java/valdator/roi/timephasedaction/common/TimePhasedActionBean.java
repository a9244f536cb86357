package valdator.roi.timephasedaction.common;

/**
 * A time-phased action offered for an object: its name (the MetaDb bundle below
 * TimePhasedActionUtils.TIMEBASEDACTION_METADB) and the text key of its display name.
 */
public class TimePhasedActionBean
{
	private String action = null;
	private String textkey = null;

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getTextkey()
	{
		return textkey;
	}

	public void setTextkey(String textkey)
	{
		this.textkey = textkey;
	}
}
