/*
 * Reads a document's bytes back from INDEX_CONTENT_T, where they are stored as numbered blocks
 * keyed by block number (ID) and DOCID. Only one block is held at a time. readBuffer loads block
 * vectorPos and advances vectorPos. seek chooses the block for an offset and moves the cursor into
 * it. read copies bytes out, loading the next block whenever the current one runs out.
 */
package valdator.searchengine.lucene4;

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

public class IndexDbRandomAccessFile {

  private byte[] buffer;
  /**
   * Bytes of the loaded block still unread; zero makes read load the next block.
   */
  private int pointer;
  private int posBuffer;
  /**
   * Number of the next block to load, so the block currently in buffer is vectorPos - 1.
   */
  private int vectorPos;
  private boolean dbBufferLoaded;
  /**
   * Length of the loaded block, which may be less than the block size for the last block.
   */
  private int actBufferSize;
  private long id;
  private long contentTransferBufferSize = 1024L;
  private long length;
  private long position;
  private SessionController sessionController;

  public IndexDbRandomAccessFile(SessionController sessionController, long filelength, long id, String name, long blockSize) throws IOException {
    this.sessionController = sessionController;
    this.id = id;
    this.contentTransferBufferSize = blockSize;
    this.length = filelength;
  }

  public void seek(long pos) throws IOException {
    long blockSize = getContentTransferBufferSize();
    position = pos;
    int newVectorPos = (int) (pos / blockSize);
    // The target block is already loaded, so rewind by resetting pointer to the full block instead
    // of querying again.
    if (newVectorPos == (vectorPos - 1) && dbBufferLoaded) pointer = actBufferSize;
    else {
      vectorPos = newVectorPos;
      readBuffer();
    }
    posBuffer = (int) (pos % blockSize);
    // E.g. block size 1024 and pos 2500 give block 2 and posBuffer 452, and a full block leaves
    // pointer at 572.
    pointer -= posBuffer;
  }

  public int read(byte[] bytes, int offset, int length) throws IOException {
    int read = 0;
    int end = offset + length;
    for (int i = offset; i < end; i++) {
      if (pointer == 0) {
        readBuffer();
        if (pointer == 0) {
          // A missing block leaves pointer at zero, so return what was copied, or -1 if nothing
          // was.
          if ((0 == read) && (length > 0)) read = -1;
          return read;
        } else posBuffer = 0;
      }
      if ((i >= bytes.length) || (posBuffer >= buffer.length)) {
        IndexStatistic.getInstance().error("IndexDbRandomAccess read beyond buffer", null, null);
      }
      bytes[i] = buffer[posBuffer];
      read++;
      pointer--;
      posBuffer++;
      position++;
    }
    return read;
  }

  /**
   * Lädt Daten aus dem Behälter in einen Puffer
   */
  private void readBuffer() throws IOException {
    ConnectionUtils connectionUtils = new ConnectionUtils(sessionController);
    try (Connection conn = connectionUtils.getConnection();) {
      dbBufferLoaded = true;
      long contentId = vectorPos;
      // vectorPos is advanced before the query, so a missing row still moves on to the next block
      // number.
      vectorPos++;
      try (Statement stmt = conn.createStatement();
              ResultSet rs = stmt.executeQuery("select CONTENT from INDEX_CONTENT_T where ID=" + contentId + " and DOCID=" + id);) {
        if (rs.next()) {
          DatabaseInterface dbi = null;
          try {
            dbi = DatabaseUtils.getDatabaseInterface();
          } catch (Exception dbiError) {
            throw new IOException("Error getting databaseInterface", dbiError);
          }
          buffer = dbi.getBlob(rs);
          long myPointer = buffer.length;
          pointer = new Long(myPointer).intValue();
          actBufferSize = pointer;
        } else {
          // buffer and pointer keep their old values here.
          IndexStatistic.getInstance().error("LUCENE readBuffer() buffer not found, docId = " + id + ", contentId = "
                  + contentId + ", length = " + length, null, null);
        }
      }
    } catch (SQLException e) {
      throw new IOException("Error in IndexDBOutputStream.writeBuffer", e);
    }
  }

  public void close() throws IOException {
    buffer = null;
  }

  public long getContentTransferBufferSize() {
    return contentTransferBufferSize;
  }

  public long getPosition() {
    return position;
  }

  public void setPosition(long position) {
    this.position = position;
  }

}
