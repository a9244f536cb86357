package valdator.roiwebui.pagecontrol.beans;

import java.util.ArrayList;

/**
 * A QuickActionSet: the quick actions (QuickActionDefBean) a window shows; sorted once on first
 * use.
 */
public class QuickActionSetBean
{
	private String identifier = null;
	private ArrayList quickActions = new ArrayList();
	private boolean sorted = false;

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public ArrayList getQuickActions()
	{
		return quickActions;
	}

	public void setQuickActions(ArrayList quickActions)
	{
		this.quickActions = quickActions;
	}

	public boolean isSorted()
	{
		return sorted;
	}

	public void setSorted(boolean sorted)
	{
		this.sorted = sorted;
	}
}
