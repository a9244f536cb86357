/*
 * List entry for a history object, marked as not a folder, that adds the last modifier, a size, a
 * file flag, and the version creator and creation date on top of DefaultEntryBean.
 */
package valdator.roiwebui.list.entrybeans;

import java.util.Date;

/**
 * This is the FileListEntryBean for the list
 * HistoryObjectList
 */
public class HistoryObjectEntryBean extends DefaultEntryBean
{
	private String lastModifier = null;
	/**
	 * Stays -1 until setSize is called.
	 */
	private long size = -1L;
    private boolean isFile = false;

    public HistoryObjectEntryBean(Object historyObject)
    {
        super(historyObject);
        setIsFolder(false);
    }

	public String getLastModifier()
	{
		return lastModifier;
	}

	public void setLastModifier(String lastModifier)
	{
		this.lastModifier = lastModifier;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long newSize)
	{
		size = newSize;
	}

    /**
     * Both accessors are overridden to use this class's own isFile field, so DefaultEntryBean's
     * private flag is not touched through them.
     */
    @Override
    public boolean getIsFile()
    {
        return isFile;
    }

    @Override
    public void setIsFile(boolean isFile)
    {
        this.isFile = isFile;
    }
    
    private String versionCreator;
    private Date versionCreateDate;
    
	public void setVersionCreator(String versionCreator)
    {
        this.versionCreator = versionCreator;
    }
    
    public String getVersionCreator()
    {
        return versionCreator;
    }
    public Date getVersionCreateDate()
    {
        return versionCreateDate;
    }
    public void setVersionCreateDate(Date versionCreateDate)
    {
        this.versionCreateDate = versionCreateDate;
    }
    
    
}
