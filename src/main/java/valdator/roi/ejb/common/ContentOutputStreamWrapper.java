package valdator.roi.ejb.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the content of a document: opening the stream replaces the old content, the bytes go to
 * the ContentEJB block by block (blocks of the document's block size), closing ends the transfer
 * and stores the size. History is made with the first block when makeHistory is set.
 */
public class ContentOutputStreamWrapper extends OutputStream {

   private ContentUtils contentUtils;
   private byte[] buffer;
   private int count = 0;
   private long blockNumber = 0;
   private boolean makeHistory;
   private boolean closed = false;

   public ContentOutputStreamWrapper(SessionController sessionController, ContentInterface contentInterface)
         throws Exception {
      this(sessionController, contentInterface, true);
   }

   public ContentOutputStreamWrapper(SessionController sessionController, ContentInterface contentInterface,
         boolean makeHistory) throws Exception {
      this.makeHistory = makeHistory;
      contentUtils = new ContentUtils(sessionController, contentInterface);
      buffer = new byte[(int) contentInterface.getBlockSize()];
      contentUtils.openTransfer(null, makeHistory);
   }

   private void writeBlock() throws IOException {
      if (count == 0)
         return;
      byte[] block = new byte[count];
      System.arraycopy(buffer, 0, block, 0, count);
      try {
         contentUtils.transferContent(new ContentTransferBean(block, count), blockNumber, null, makeHistory);
      } catch (IOException e) {
         throw e;
      } catch (Exception e) {
         IOException ioException = new IOException(e.getMessage());
         ioException.initCause(e);
         throw ioException;
      }
      makeHistory = false;
      blockNumber++;
      count = 0;
   }

   public void write(int b) throws IOException {
      if (closed)
         throw new IOException("stream closed");
      buffer[count++] = (byte) b;
      if (count == buffer.length)
         writeBlock();
   }

   public void write(byte[] b, int off, int len) throws IOException {
      if (closed)
         throw new IOException("stream closed");
      while (len > 0) {
         int part = Math.min(len, buffer.length - count);
         System.arraycopy(b, off, buffer, count, part);
         count += part;
         off += part;
         len -= part;
         if (count == buffer.length)
            writeBlock();
      }
   }

   public void close() throws IOException {
      if (closed)
         return;
      writeBlock();
      closed = true;
      try {
         contentUtils.closeTransfer();
      } catch (Exception e) {
         IOException ioException = new IOException(e.getMessage());
         ioException.initCause(e);
         throw ioException;
      }
   }
}
