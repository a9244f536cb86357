package valdator.searchengine.lucene19;

import valdator.org.apache.lucene19.store.BufferedIndexInput;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;

/**
 * Buffered IndexInput reading from an IndexDBInputStream.
 */
public class FastIndexDBInputStream extends BufferedIndexInput
{
    private IndexDBInputStream file;
    boolean isClone;

    public FastIndexDBInputStream(SessionController sessionController, long filesize, long id, String fileName,
	    long contentTransferBufferSize) throws IOException
    {
	file = new IndexDBInputStream(sessionController, filesize, id, fileName, contentTransferBufferSize);
    }

    @Override
    protected void readInternal(byte[] b, int offset, int length) throws IOException
    {
	// Clones share the file, so the seek and the read must not be separated by another clone.
	synchronized (file)
	{
	    file.seek(getFilePointer());
	    file.readBytes(b, offset, length);
	}
    }

    /**
     * The position is handed to the file on the next readInternal.
     */
    @Override
    protected void seekInternal(long pos) throws IOException
    {
    }

    @Override
    public void close() throws IOException
    {
	// only the original closes the shared file
	if (!isClone)
	{
	    file.close();
	}
    }

    @Override
    public long length()
    {
	return file.length();
    }

    @Override
    public Object clone()
    {
	FastIndexDBInputStream clone = (FastIndexDBInputStream) super.clone();
	clone.isClone = true;
	return clone;
    }
}
