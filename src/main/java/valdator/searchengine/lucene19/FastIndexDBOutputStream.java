package valdator.searchengine.lucene19;

import valdator.org.apache.lucene19.store.IndexOutput;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;

/**
 * Buffered IndexOutput writing to an IndexDBOutputStream.
 */
public class FastIndexDBOutputStream extends IndexOutput
{
    /**
     * 16 KB buffer size
     */
    static final int BUFFER_SIZE = 1024 * 16;

    private final byte[] buffer = new byte[BUFFER_SIZE];
    private long bufferStart;
    private int bufferPosition;
    private IndexDBOutputStream file;
    private boolean isOpen;

    public FastIndexDBOutputStream(SessionController sessionController, long filesize, long id, String fileName,
	    long contentTransferBufferSize) throws IOException, Exception
    {
	file = new IndexDBOutputStream(sessionController, filesize, id, fileName, contentTransferBufferSize);
	this.isOpen = true;
    }

    private void flushBuffer(byte[] b, int offset, int size) throws IOException
    {
	file.writeBytes(b, offset, size);
    }

    @Override
    public void close() throws IOException
    {
	// isOpen makes a second close a no-op.
	if (this.isOpen)
	{
	    flush();
	    file.close();
	    this.isOpen = false;
	}
    }

    @Override
    public void seek(long pos) throws IOException
    {
	// Buffered bytes are written at the old position before the file moves to pos.
	flush();
	bufferStart = pos;
	file.seek(pos);
    }

    @Override
    public long length() throws IOException
    {
	return file.length();
    }

    @Override
    public void writeByte(byte b) throws IOException
    {
	if (bufferPosition >= BUFFER_SIZE)
	{
	    flush();
	}
	buffer[bufferPosition++] = b;
    }

    @Override
    public void writeBytes(byte[] b, int length) throws IOException
    {
	writeBytes(b, 0, length);
    }

    public void writeBytes(byte[] b, int offset, int length) throws IOException
    {
	if (BUFFER_SIZE - bufferPosition >= length)
	{
	    // the data fits into the buffer
	    System.arraycopy(b, offset, buffer, bufferPosition, length);
	    bufferPosition += length;
	}
	else
	{
	    // flush the buffer and write the data at once
	    flush();
	    flushBuffer(b, offset, length);
	    bufferStart += length;
	}
    }

    @Override
    public void flush() throws IOException
    {
	flushBuffer(buffer, 0, bufferPosition);
	bufferStart += bufferPosition;
	bufferPosition = 0;
    }

    @Override
    public long getFilePointer()
    {
	return bufferStart + bufferPosition;
    }
}
