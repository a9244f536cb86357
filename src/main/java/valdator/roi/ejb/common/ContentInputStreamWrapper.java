package valdator.roi.ejb.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * The content of a document as a stream, read block by block through ContentUtils. Closing it
 * counts as a read of the document (unless made with read = false) and ends the read.
 */
public class ContentInputStreamWrapper extends InputStream {

   private SessionController sessionController;
   private ContentInterface contentInterface;
   private ContentUtils contentUtils;
   private long size;
   private boolean countAsRead;

   private long blockNumber = 0;
   private long position = 0;
   private byte[] buffer;
   private int bufferPos = 0;
   private int bufferLength = 0;
   private boolean closed = false;

   public ContentInputStreamWrapper(SessionController sessionController, ContentInterface contentInterface, long size)
         throws Exception {
      this(sessionController, contentInterface, size, true);
   }

   public ContentInputStreamWrapper(SessionController sessionController, ContentInterface contentInterface, long size,
         boolean read) throws Exception {
      this.sessionController = sessionController;
      this.contentInterface = contentInterface;
      this.size = size;
      this.countAsRead = read;
      contentUtils = new ContentUtils(sessionController, contentInterface);
      contentUtils.openForRead();
   }

   /**
    * Loads the next block when the current one is used up; false at the end of the content.
    */
   private boolean fill() throws IOException {
      while (bufferPos >= bufferLength) {
         if (closed || position >= size)
            return false;
         ContentTransferBean ctb;
         try {
            ctb = contentUtils.getBuffer(blockNumber, size, false);
         } catch (Exception e) {
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
         }
         blockNumber++;
         if (ctb == null || !ctb.isFilled() || ctb.getBuffer() == null)
            return false;
         buffer = ctb.getBuffer();
         bufferLength = (int) Math.min(ctb.getBufferLength(), size - position);
         bufferPos = 0;
         position += bufferLength;
      }
      return true;
   }

   public int read() throws IOException {
      if (!fill())
         return -1;
      return buffer[bufferPos++] & 0xff;
   }

   public int read(byte[] b, int off, int len) throws IOException {
      if (len == 0)
         return 0;
      if (!fill())
         return -1;
      int read = Math.min(len, bufferLength - bufferPos);
      System.arraycopy(buffer, bufferPos, b, off, read);
      bufferPos += read;
      return read;
   }

   public int available() throws IOException {
      return bufferLength - bufferPos;
   }

   public void close() throws IOException {
      if (closed)
         return;
      closed = true;
      buffer = null;
      try {
         if (countAsRead) {
            AccessCounterUtils acu = new AccessCounterUtils(sessionController);
            acu.sendReadEvent(contentInterface);
         }
         contentUtils.closeForRead();
      } catch (IOException e) {
         throw e;
      } catch (Exception e) {
         IOException ioException = new IOException(e.getMessage());
         ioException.initCause(e);
         throw ioException;
      }
   }
}
