package valdator.roi.ejb.common;

/**
 * One block of a document in the ContentEJB's write-back cache: the bytes last read or written
 * and whether they still have to be stored (hadWrites). An invalidated holder is out of the
 * cache and stores nothing.
 */
public class ContentCacheHolder {

   private Long id;
   private long blockNumber;
   private String tableName;

   private byte[] buffer;
   private int bufferLength;
   private boolean isFilled;
   private boolean isEmptyBlock;
   private boolean hadWrites;
   private boolean invalid;

   public ContentCacheHolder(SessionController sessionController, Long id, long blockNumber, String tableName,
         int blockSize) {
      this.id = id;
      this.blockNumber = blockNumber;
      this.tableName = tableName;
   }

   /**
    * Takes over the block (a copy of its bytes); a modified bean marks the block for storing.
    */
   public synchronized void storeTransferBean(ContentTransferBean ctb) {
      if (invalid)
         return;
      byte[] ctbBuffer = ctb.getBuffer();
      bufferLength = ctb.getBufferLength();
      if (ctbBuffer != null) {
         buffer = new byte[Math.max(bufferLength, 0)];
         System.arraycopy(ctbBuffer, 0, buffer, 0, Math.min(bufferLength, ctbBuffer.length));
      } else {
         buffer = null;
      }
      isFilled = ctb.isFilled();
      isEmptyBlock = ctb.getIsEmptyBlock();
      if (ctb.hasBeenModified()) {
         hadWrites = true;
         isFilled = true;
         isEmptyBlock = false;
      }
   }

   /**
    * The block as a transfer bean; forStore gives the bean to be written (modified).
    */
   public synchronized ContentTransferBean buildTransferBean(boolean forStore) {
      byte[] copy = null;
      if (buffer != null) {
         copy = new byte[bufferLength];
         System.arraycopy(buffer, 0, copy, 0, bufferLength);
      }
      ContentTransferBean ctb = new ContentTransferBean(copy, bufferLength);
      ctb.setIsFilled(isFilled);
      ctb.setIsEmptyBlock(isEmptyBlock);
      ctb.setCacheEnabled(true);
      ctb.setHasBeenModified(forStore);
      return ctb;
   }

   public synchronized byte[] getBuffer() {
      return buffer;
   }

   public synchronized boolean getHadWrites() {
      return hadWrites && !invalid;
   }

   public synchronized void invalidate() {
      invalid = true;
      hadWrites = false;
      buffer = null;
   }

   public Long getId() {
      return id;
   }

   public long getBlockNumber() {
      return blockNumber;
   }

   public String getTableName() {
      return tableName;
   }
}
