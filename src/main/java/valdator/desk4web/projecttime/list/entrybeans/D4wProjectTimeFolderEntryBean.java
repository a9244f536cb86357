package valdator.desk4web.projecttime.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of a project time folder in a list.
 */
public class D4wProjectTimeFolderEntryBean extends DefaultEntryBean
{
	public D4wProjectTimeFolderEntryBean(Object object)
	{
		super(object);
	}
}
