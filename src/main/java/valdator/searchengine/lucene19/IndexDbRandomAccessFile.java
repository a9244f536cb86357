/*
 * Reads a file stored as numbered content blocks in INDEX_CONTENT_T, one block at a time, on
 * behalf of IndexDBInputStream. buffer holds the loaded block, posBuffer is the read offset in it,
 * and pointer is the number of bytes left. vectorPos names the next block to load, because
 * readBuffer increments it after each query. seek reloads a block unless it is the one loaded
 * last, and read pulls the following blocks as it runs out. position tracks the absolute offset so
 * callers can tell whether a seek is needed.
 */
package valdator.searchengine.lucene19;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.statistic.searchengine.IndexStatistic;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class IndexDbRandomAccessFile
{

	private byte[] buffer;
	private int pointer;
	private int posBuffer;
	private int vectorPos;
	private boolean dbBufferLoaded;
	private int actBufferSize;
	private long id;
	private long contentTransferBufferSize = 1024;
	private long length;
	private long position;
	private SessionController sessionController;
	
	public IndexDbRandomAccessFile(SessionController sessionController, long filesize, long id, String fileName, long contentTransferBufferSize) throws IOException
	{
		this.sessionController = sessionController;
		this.id = id;
		this.contentTransferBufferSize = contentTransferBufferSize;
    this.length = filesize;
	}

	public void seek(long pos) throws IOException
	{
    long blockSize = getContentTransferBufferSize();
    position = pos;
    int newVectorPos = (int)(pos / blockSize);
    
    // target block is the one loaded last: reuse it from its start
    if(newVectorPos == (vectorPos - 1) && dbBufferLoaded)
    {
      // Reusing the block resets pointer to its full length; the subtraction below then leaves the
      // bytes remaining after the target offset.
      pointer = actBufferSize;
    }
    else
    {
      vectorPos = newVectorPos;
      readBuffer();
    }
		// Example with 1024-byte blocks: pos 2100 selects block 2 and gives posBuffer 52, so a
		// full 1024-byte block leaves pointer at 972 bytes to read.
		posBuffer = (int)(pos % blockSize);
		pointer = pointer - posBuffer;
	}
	
	public int read(byte[] target, int offset, int length) throws IOException
	{
		int actPos = posBuffer;
		int read = 0;
		
		for(int i = offset, end = offset + length; i < end; i++)
		{
      // A new instance starts with pointer 0, so its first read loads block 0 without any seek.
      if(pointer == 0)
      {
        // get next buffer
        readBuffer();
        if(pointer == 0)
        { // no more bytes
          // Returns -1 only when nothing was copied in this call. Otherwise the partial count is
          // returned, and the next call yields -1.
          if(read == 0 && length > 0)
            read = -1;
          break;
        }
        posBuffer = 0;
        actPos = 0;
      }

      // The overrun is only logged; the copy below still runs, and the array access then throws
      // ArrayIndexOutOfBoundsException.
      if(i >= target.length || actPos >= buffer.length)
      {
        IndexStatistic.getInstance().error("IndexDbRandomAccess read beyond buffer", null,
            null);
      }
      target[i] = buffer[actPos++];
      read++;
      pointer--;
			posBuffer = actPos;
      position++;
		}
		return(read);
	}
	
	private void readBuffer() throws IOException
	{
    ConnectionUtils cu = new ConnectionUtils(sessionController);
    try
    {
      try (Connection conn = cu.getConnection())
      {
        {
          dbBufferLoaded = true;
          long contentId = vectorPos;
          // vectorPos advances even when the block is missing, so each later load asks for the
          // block after that one.
          vectorPos++;
          try (Statement stmt = conn.createStatement())
          {

            try (ResultSet rs = stmt.executeQuery("select CONTENT from INDEX_CONTENT_T where ID=" +
                                                  contentId + " and DOCID=" + id))
            {
              if(rs.next())
              {
                DatabaseInterface dbi = null;
                try
                {
                  dbi = DatabaseUtils.getDatabaseInterface();
                }
                catch (Exception e)
                {
                  throw new IOException("Error getting databaseInterface", e);
                }
                buffer = dbi.getBlob(rs);
                long myPointer = buffer.length;
                pointer = new Long(myPointer).intValue();
                actBufferSize = pointer;
              }
              else
              {
                // A missing block sets pointer to 0, which read takes as the end of data, and
                // leaves buffer as it was. The error is logged on each such attempt.
                pointer = 0;
                actBufferSize = 0;
                IndexStatistic.getInstance().error("LUCENE readBuffer() buffer not found, docId = " +
                                                   id +
                                                   ", contentId = " + contentId +
                                                   ", length = " + length, null, null);
              }
            }
          }
        }
      }
    }
    catch (SQLException e)
    {
      throw new IOException("Error in IndexDBOutputStream.writeBuffer", e);
    }

	}
	
	public void close() throws IOException
	{
		// Dropping the block is all close needs to do, because no connection is held between
		// loads.
		buffer = null;
	}

	public long getContentTransferBufferSize()
	{
		return contentTransferBufferSize;
	}
  public long getPosition()
  {
    return position;
  }

  public void setPosition(long position)
  {
    this.position = position;
  }

}
