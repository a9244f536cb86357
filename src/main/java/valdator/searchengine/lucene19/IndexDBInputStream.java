/*
 * Reads a stored index file for the Lucene store layer by handing the work to an
 * IndexDbRandomAccessFile, which pulls the file's content blocks from the database. seek only
 * records the requested offset in filePos. readInternal repositions the underlying file when that
 * file's own position differs from filePos, and each read advances both positions. A clone is
 * marked so that closing it leaves the underlying file open for the stream it came from.
 */
package valdator.searchengine.lucene19;

import valdator.org.apache.lucene19.store.IndexInput;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;

public class IndexDBInputStream extends IndexInput
{  
  private long length = -1;
  private long filePos;
  boolean isClone;
  
  private IndexDbRandomAccessFile file;
  
	public IndexDBInputStream(SessionController sessionController, long filesize, long id, String fileName, long contentTransferBufferSize) throws IOException
  {
	  length = filesize;
	  filePos = 0;
	  file = new IndexDbRandomAccessFile(sessionController, filesize, id, fileName, contentTransferBufferSize);
  }

	public final int readInternal(byte[] buffer, int offset, int len) throws IOException 
	{
    int total = 0;

    // Locking on the file makes the compare, the seek and the read one step for every stream that
    // uses this file object.
    synchronized (file) 
    {
        long position = getFilePointer();
        if (position != file.getPosition()) 
        {
          file.seek(position);
        }
        // file.read loads the following blocks itself, so a short count means the data ran out;
        // the next pass then gets -1 and throws. A len of 0 makes one pass that reads nothing.
        do 
        {
          int i = file.read(buffer, offset+total, len - total);
          if (i == -1) 
          {
            throw new IOException("read past EOF");
          }
          total += i;
          filePos += i;

        } while (total < len);
              
    }

    return total;
	}

@Override
public void close() throws IOException 
{
  if (!isClone) 
  {
      file.close();
  }
}

public final void seekInternal(long pos) throws IOException
{
  filePos = pos;
}

@Override
public Object clone() {
  IndexDBInputStream clone = (IndexDBInputStream)super.clone();
  clone.isClone = true;
  return clone;
}

@Override
public long getFilePointer() {
  return filePos;
}

public long length() {
  return length;
}

public byte readByte() throws IOException {
  byte[] buf = new byte[1];
  readInternal(buf, 0, 1);
  return buf[0];
}

@Override
public void readBytes(byte[] values, int offset, int length) throws IOException
{
  readInternal(values, offset, length);
}

public void seek(long pos) throws IOException {
  seekInternal(pos);
}

}
