package valdator.desk4web.forum.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of a forum topic: its description and the number of contributions to it.
 */
public class D4wForumEntryBean extends DefaultEntryBean
{
	private int contributionsCount = 0;

	public D4wForumEntryBean(Object object)
	{
		super(object);
	}

	public int getContributionsCount()
	{
		return this.contributionsCount;
	}

	public void setContributionsCount(int contributionsCount)
	{
		this.contributionsCount = contributionsCount;
	}
}
