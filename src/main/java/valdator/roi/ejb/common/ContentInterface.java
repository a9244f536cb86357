package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * An object with content: blocks of BLOCKSIZE bytes in the content table of its format (or a
 * storage backend), CONTENTSIZE bytes long.
 */
public interface ContentInterface {

   public Long getId();

   public String getName() throws Exception;

   public String getUUID() throws Exception;

   public SessionController getSessionController();

   public DirectoryUserObjectClientBean getOwner() throws Exception;

   public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception;

   public boolean checkEffectiveAccess(long accessLevel) throws Exception;

   /** the id the content is kept under */
   public Long getContent() throws Exception;

   public InputStream getContentStream() throws Exception;

   /** the content without counting a read access */
   public InputStream getContentStreamNoRead() throws Exception;

   public DbRandomAccessFile getRandomAccessFile() throws Exception;

   public OutputStream getContentOutputStream() throws Exception;

   public OutputStream getContentOutputStream(boolean makeHistory) throws Exception;

   public void setContent(InputStream is) throws Exception;

   public void setContent(InputStream is, GlobalObjectClientBeanDefinition def) throws Exception;

   public String getContentString() throws Exception;

   public void openTransfer() throws Exception;

   public void closeTransfer() throws Exception;

   public void openForRead() throws Exception;

   public void closeForRead() throws Exception;

   public void truncate(long newFileLength, boolean setContentSize, boolean makeHistory) throws Exception;

   public ContentTransferBean getBuffer(long blockNumber, long contentSize, boolean bufferd) throws Exception;

   public void transferContentUpdate(ContentTransferBean ctb, long blockNumber, boolean makeHistory) throws Exception;

   public long getContentSize() throws Exception;

   /** the size read again from the object's rows */
   public long getContentSize(boolean fresh) throws Exception;

   public void setContentSize(long contentSize) throws Exception;

   public long getBlockSize() throws Exception;

   public Date getLastContentModifyDate() throws Exception;

   public void setLastContentModifyDate(Date date) throws Exception;

   public FormatObjectClientBean getFormat() throws Exception;

   public Long getFormatId() throws Exception;

   /**
    * Sets the object's format (attribute FORMATOBJECT, e.g. after a rename changed the extension);
    * it is written with the next update of the object. The objects with content are file objects,
    * whose setFormat does this.
    */
   public default void setFormatObject(FormatObjectClientBean format) throws Exception {
      if (!(this instanceof FileObjectClientBean)) {
         throw new UnsupportedOperationException("setFormatObject on " + getClass().getName());
      }
      ((FileObjectClientBean) this).setFormat(format);
   }

   /** the content table of the format */
   public String getTableName() throws Exception;

   /** a change of the content makes a history version */
   public boolean shouldMakeHistory();

   public boolean countDownloadQuota();

   public boolean createAccessCounterObject();

   /** the object whose access counter counts the reads of this content */
   public ContentInterface getAccessCounterContentObject() throws Exception;

   public boolean getUserReadWatchLastModifier();

   public boolean hasUserRead() throws Exception;

   /** the content may lie in a storage backend */
   public boolean supportsBackend();

   /** the content can be copied to the destination on the server, without passing the client */
   public boolean supportsServerSideStreaming(GlobalObjectClientBean destination) throws Exception;

   public void streamContent(ContentInterface destination) throws Exception;
}
