package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * One block of content on its way between a stream or random access file and the ContentEJB: the
 * bytes (the first bufferLength of buffer count), whether the block exists (filled) or is a hole
 * read back as zeros (empty block), and for writes the changed range (firstBytePos,
 * modifiedLength) and the length the block had before (previousBufferLength).
 */
public class ContentTransferBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private byte[] buffer;
   private int bufferLength;
   private boolean isFilled;
   private boolean hasBeenModified;
   private boolean cacheEnabled;
   private boolean isEmptyBlock;
   private long firstBytePos;
   private int modifiedLength;
   private int previousBufferLength;

   public ContentTransferBean(byte[] buffer, int bufferLength) {
      this.buffer = buffer;
      this.bufferLength = bufferLength;
   }

   public byte[] getBuffer() {
      return buffer;
   }

   public int getBufferLength() {
      return bufferLength;
   }

   public boolean isFilled() {
      return isFilled;
   }

   public void setIsFilled(boolean isFilled) {
      this.isFilled = isFilled;
   }

   public boolean hasBeenModified() {
      return hasBeenModified;
   }

   public void setHasBeenModified(boolean hasBeenModified) {
      this.hasBeenModified = hasBeenModified;
   }

   public boolean isCacheEnabled() {
      return cacheEnabled;
   }

   public void setCacheEnabled(boolean cacheEnabled) {
      this.cacheEnabled = cacheEnabled;
   }

   public boolean getIsEmptyBlock() {
      return isEmptyBlock;
   }

   public void setIsEmptyBlock(boolean isEmptyBlock) {
      this.isEmptyBlock = isEmptyBlock;
   }

   public void setFirstBytePos(long firstBytePos) {
      this.firstBytePos = firstBytePos;
   }

   public void setModifiedLength(int modifiedLength) {
      this.modifiedLength = modifiedLength;
   }

   public void setPreviousBufferLength(int previousBufferLength) {
      this.previousBufferLength = previousBufferLength;
   }
}
