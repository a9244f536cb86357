/*
 * Writes an index file to the database as content blocks of contentTransferBufferSize bytes,
 * keeping one block at a time in internBuffer. vectorPos is the current block's index, pointer is
 * the write offset inside it, and endPointer is the count of valid bytes, so the file pointer is
 * vectorPos times the block size plus pointer. Bytes enter through writeToBuffer. A block reaches
 * the database through writeBuffer when it fills, when seek leaves a changed block, or on close,
 * which also stores the final size. Stored blocks are updated in place, new ones are inserted, and
 * readBuffer reloads blocks that are already stored.
 */
package valdator.searchengine.lucene19;

import valdator.org.apache.lucene19.store.IndexOutput;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.statistic.searchengine.IndexStatistic;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class IndexDBOutputStream extends IndexOutput 
{

  /**
   * Default block size only; init always replaces it with the constructor argument before
   * internBuffer is sized.
   */
  private long contentTransferBufferSize = 1024;
  
	private long id;
	private byte[] internBuffer;
	private long pointer;
	private long endPointer;
  private long size;
  private long vectorPos;
  private boolean modified;
  private boolean isClosed;
  /**
   * Count of blocks already stored for this file. A block index below it is updated; otherwise the
   * block is new and is inserted with this value as its ID.
   */
  private long globalSequenceId;
  private DatabaseInterface dbi;
  private SessionController sessionController;

	
  public IndexDBOutputStream(SessionController sessionController, long filesize, long id, String fileName, long contentTransferBufferSize) throws IOException, Exception
  {
    init(sessionController, filesize, id, fileName, contentTransferBufferSize);
    // readBuffer, which init may call, fetches its own database interface, so it does not depend
    // on dbi being assigned this late.
    dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
  }

  private void init(SessionController sessionController_p, long filesize, long id, String fileName, long contentTransferBufferSize_p)
  {
    sessionController = sessionController_p;
    contentTransferBufferSize = contentTransferBufferSize_p;
    internBuffer = new byte[(int)contentTransferBufferSize];
    this.id = id;

    if (filesize > 0)
    { // file already exists
      // Rounds up to whole blocks: a 2500-byte file with 1024-byte blocks gives 2 + 1 = 3. The
      // first block is then loaded so that writes start at offset 0 on top of its stored content.
      globalSequenceId = (filesize / contentTransferBufferSize) + ((filesize %
                                                                contentTransferBufferSize) > 0 ? 1 : 0);
      size = filesize;
      try
      {
        readBuffer(false);
      }
      catch (Exception e)
      {
        IndexStatistic.getInstance().error("Error in init", null, e);
      }
    }      
    
  }

	public synchronized void writeToBuffer(byte[] data, int offset, int length) throws IOException
	{
		for (int i = offset, end = offset + length; i < end; i++)
		{
      // A full block is written out before the next byte goes in. writeBuffer(true) then moves to
      // the following block and loads it if it is stored.
      if(pointer >= getContentTransferBufferSize())
      {
        writeBuffer(true);
      }
      modified = true;
      internBuffer[(int) pointer] = data[i];
      pointer++;
      if(pointer > endPointer)
      {
        endPointer = pointer;
        // size grows only when the absolute offset passes it. With 1024-byte blocks, size 1024,
        // vectorPos 1 and pointer 1 give 1025, but overwriting existing data leaves size
        // unchanged.
        if((vectorPos * getContentTransferBufferSize()) + pointer > size)
        {
          size++;
        }
      }
		}
	}

  private synchronized void writeBuffer(boolean readNextBlock) throws IOException
  {
    modified = false;
    ConnectionUtils cu = new ConnectionUtils(sessionController);
    try
    {
      
      try (Connection conn = cu.getConnection())
      {
        if(globalSequenceId > vectorPos)
        { // Content-Block already exists 
          long contentId = vectorPos;
          dbi.indexDBOutputStreamUpdateContent(conn, internBuffer, endPointer, id, contentId);
          if(readNextBlock)
          {
            vectorPos++;
            readBuffer(false);
          }
        }
        else
        {
          // An empty new block is not inserted, and vectorPos moves on only after an insert.
          // pointer and endPointer restart at 0 either way.
          if(endPointer > 0)
          {
            long seqId = globalSequenceId++;
            dbi.indexDBOutputStreamInsertContent(conn, internBuffer, endPointer, seqId, id);
            vectorPos++;
          }
          pointer = 0;
          endPointer = 0;
        }
      }
    }
    catch (SQLException e)
    {
      throw new IOException("Database error", e);
    }

  }

  private void readBuffer(boolean gotoEnd) throws IOException
  {
    ConnectionUtils cu = new ConnectionUtils(sessionController);
    try
    {
      try (Connection conn = cu.getConnection())
      {
        // A block at or beyond globalSequenceId is not stored yet, so the buffer simply starts
        // empty.
        if(globalSequenceId > vectorPos)
        { // Content-Block already exists 
          long contentId = vectorPos; 
          try (PreparedStatement pstmt = conn.prepareStatement("select CONTENT from INDEX_CONTENT_T where DOCID=? and ID=?"))
          {
            pstmt.setLong(1, id);

            pstmt.setLong(2, contentId);

            try (ResultSet rs = pstmt.executeQuery())
            {
              if(rs.next())
              {
                DatabaseInterface dbi = null; 
                DatabaseUtils du = new DatabaseUtils();

                // get configured database interface
                try 
                {
                  dbi = du.getDatabaseInterfaceImpl();
                } 
                catch (Exception e)
                {
                  throw new IOException("Error getting database interface", e);
                }
                
                pointer = 0L;
                byte[] buffer = dbi.getBlob(rs);
                // The stored block must fit in internBuffer, or arraycopy throws. If no row is
                // found, pointer and endPointer keep their previous values.
                System.arraycopy(buffer, 0, internBuffer, 0, buffer.length);
                endPointer = buffer.length;
                if(gotoEnd)
                  pointer = endPointer;
              }
            }
          }
        }
        else
        {
          pointer = 0;
          endPointer = 0;
        }
      }
    }
    catch (SQLException e)
    {
      throw new IOException("Error in IndexDBOutputStream.writeBuffer", e);
    }

  }

  @Override
	public synchronized void close() throws IOException
	{
    isClosed = true;
    // Writes the current block first, then statement 18 stores size, the current time in
    // milliseconds and the file id.
    writeBuffer(false);
    ConnectionUtils cu = new ConnectionUtils(sessionController);
    try
    {
      try (Connection conn = cu.getConnection())
      {
        long lastModified = System.currentTimeMillis();
        try (PreparedStatement pstmt = conn.prepareStatement(dbi.getIndexStatement18()))
        {
          pstmt.setLong(1, size);
          pstmt.setLong(2, lastModified);
          pstmt.setLong(3, id);
          pstmt.executeUpdate();
        }
      }
    }
    catch (SQLException e)
    {
      throw new IOException("Error writing file size", e);
    }
	}

  public final synchronized void flushBuffer(byte[] data, int length) throws IOException
  {
    writeToBuffer(data, 0, length);
  }

  public final long length() throws IOException
  {
    return size;
  }
  
  public synchronized void seek(long pos) throws IOException
  {
    // pos is the complete position within the document
    long newVectorPos = pos / getContentTransferBufferSize();
    if(newVectorPos != vectorPos)
    { // other file parts
      // Unsaved changes must be written before another block overwrites internBuffer, or they
      // would be lost.
      if (modified)
      {
        writeBuffer(false);
      }
      vectorPos = newVectorPos;
      readBuffer(false);
    }
    // Example with 1024-byte blocks: pos 2100 gives block 2 and pointer 2100 - 2048 = 52. Within
    // the same block, only pointer changes.
    pointer = (pos - (vectorPos * getContentTransferBufferSize())) % getContentTransferBufferSize();
  }

  @Override
  public final void finalize() throws IOException 
  {
    // Only logs a warning; an unclosed stream does not write its buffer here.
    if(!isClosed)
      IndexStatistic.getInstance().warn("FINALIZE without CLOSE", null, null);
  }

  public long getContentTransferBufferSize()
  {
    return contentTransferBufferSize;
  }

  public void setContentTransferBufferSize(long contentTransferBufferSize, String dummy)
  {
    this.contentTransferBufferSize = contentTransferBufferSize;
  }

  /**
   * Empty: data reaches the database only through writeBuffer, so flush persists nothing.
   */
  public void flush() throws IOException
  {
  }

  public long getFilePointer()
  {
    return (vectorPos * getContentTransferBufferSize()) + pointer;
  }

  public void writeByte(byte value) throws IOException
  {
    writeToBuffer(new byte[] { value }, 0, 1);    
  }

  public void writeBytes(byte[] values, int offset, int length) throws IOException
  {
    writeToBuffer(values, offset, length);
  }

  @Override
  public void writeBytes(byte[] values, int len) throws IOException 
  {
    writeToBuffer(values, 0, len);
  }


}
