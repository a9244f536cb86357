/*
 * List entry for an attachment object, marked as not a folder, that carries a size and its own
 * file flag.
 */
package valdator.roiwebui.list.entrybeans;

public class AttachmentEntryBean extends DefaultEntryBean
{
    /**
     * Stays -1 until setSize is called.
     */
    private long size = -1L;

    private boolean isFile = false;

    public AttachmentEntryBean(Object attachment)
    {
        super(attachment);
        setIsFolder(false);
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
     * Reads this class's own isFile field instead of DefaultEntryBean's.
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
}
