package valdator.desk4web.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of the files tab: the file with its size in KB (-1: not read yet).
 */
public class FilesEntryBean extends DefaultEntryBean
{
	private long size = -1L;

	public FilesEntryBean(Object object)
	{
		super(object);
	}

	public long getSize()
	{
		return this.size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}
}
