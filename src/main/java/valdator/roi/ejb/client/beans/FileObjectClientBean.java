package valdator.roi.ejb.client.beans;

import valdator.commons.system.SystemProperties;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * A file: a global object with a content (kept in blocks in the content table of its format,
 * read and written through ContentUtils), its size and its format.
 */
public class FileObjectClientBean extends GlobalObjectClientBean implements Serializable, ContentInterface {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "FILEOBJECT";
	public static String CONTENTSIZE_ATTRIBUTE = "CONTENTSIZE";
	public static String FORMATOBJECT_ATTRIBUTE = "FORMATOBJECT";
	public static String BLOCKSIZE_ATTRIBUTE = "BLOCKSIZE";
	public static String LASTCONTENTMODIFYDATE_ATTRIBUTE = "LASTCONTENTMODIFYDATE";

	private transient ContentUtils contentUtils;

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FileObjectClientBeanDefinition(sessionController);
	}

	/**
	 * the content utils of this file (kept while a transfer is open).
	 */
	protected ContentUtils getContentUtils() throws Exception {
		if (contentUtils == null) {
			contentUtils = new ContentUtils(sessionController, this);
		}
		return contentUtils;
	}

	// ---------------------------------------------------------------------------------------------
	// content
	// ---------------------------------------------------------------------------------------------

	/**
	 * the content (counts as read access).
	 */
	public InputStream getContentStream() throws Exception {
		return getContentUtils().getContentStream();
	}

	/**
	 * the content without counting a read.
	 */
	public InputStream getContentStreamNoRead() throws Exception {
		return getContentUtils().getContentStreamNoRead();
	}

	public DbRandomAccessFile getRandomAccessFile() throws Exception {
		return getContentUtils().getRandomAccessFile();
	}

	public OutputStream getContentOutputStream() throws Exception {
		return getContentUtils().getContentOutputStream();
	}

	public OutputStream getContentOutputStream(boolean makeHistory) throws Exception {
		return getContentUtils().getContentOutputStream(makeHistory);
	}

	/**
	 * replaces the content.
	 */
	public void setContent(InputStream is) throws Exception {
		getContentUtils().setContent(is);
		invalidateAllAttributes();
	}

	public void setContent(InputStream is, GlobalObjectClientBeanDefinition def) throws Exception {
		getContentUtils().setContent(is, def);
		invalidateAllAttributes();
	}

	/**
	 * the content as text (in the charset of the system).
	 */
	@ObjDocAttribute("the content as string")
	public String getContentString() throws Exception {
		InputStream is = getContentStreamNoRead();
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			return new String(bos.toByteArray(), SystemProperties.getCharset());
		} finally {
			is.close();
		}
	}

	/**
	 * replaces the content by the text (in the charset of the system).
	 */
	public void setContentString(String content) throws Exception {
		setContent(new ByteArrayInputStream((content == null ? "" : content).getBytes(SystemProperties.getCharset())));
	}

	public void clearCache() throws Exception {
		getContentUtils().clearCache();
	}

	public void openTransfer() throws Exception {
		getContentUtils().openTransfer();
	}

	public void closeTransfer() throws Exception {
		try {
			getContentUtils().closeTransfer();
		} finally {
			invalidateAllAttributes();
		}
	}

	public void openForRead() throws Exception {
		getContentUtils().openForRead();
	}

	public void closeForRead() throws Exception {
		getContentUtils().closeForRead();
	}

	public void truncate(long newFileLength, boolean setContentSize, boolean makeHistory) throws Exception {
		getContentUtils().truncate(newFileLength, setContentSize, makeHistory);
		invalidateAllAttributes();
	}

	/**
	 * a block of the content (read with the content utils set up by openForRead).
	 */
	public ContentTransferBean getBuffer(long blockNumber, long contentSize, boolean bufferd) throws Exception {
		return getContentUtils().getBuffer(blockNumber, contentSize, bufferd);
	}

	/**
	 * writes a block of the content.
	 */
	public void transferContentUpdate(ContentTransferBean ctb, long blockNumber, boolean makeHistory) throws Exception {
		getContentUtils().transferContentUpdate(ctb, blockNumber, makeHistory);
	}

	/**
	 * the id the content rows are kept under (the file's own id).
	 */
	public Long getContent() throws Exception {
		return getId();
	}

	/**
	 * the content may be moved to a backend store.
	 */
	public boolean supportsBackend() {
		return true;
	}

	/**
	 * a file's content can be copied on the server into another file.
	 */
	public boolean supportsServerSideStreaming(GlobalObjectClientBean destination) throws Exception {
		return destination instanceof ContentInterface;
	}

	/**
	 * copies the content into the destination on the server (block by block, no stream through the
	 * caller).
	 */
	public void streamContent(ContentInterface destination) throws Exception {
		getContentUtils().copyContent(this, destination, getTableName(), destination.getTableName(), null);
		destination.setContentSize(getContentSize());
	}

	/**
	 * the object whose reads are counted (the file itself).
	 */
	public ContentInterface getAccessCounterContentObject() throws Exception {
		return this;
	}

	/**
	 * whether the last modifier counts as reader of the content.
	 */
	public boolean getUserReadWatchLastModifier() {
		return false;
	}

	/**
	 * whether the login user has read the content since its last change.
	 */
	public boolean hasUserRead() throws Exception {
		return new AccessCounterUtils(sessionController).hasUserContentRead(this, sessionController.getLoginUser());
	}

	public AccessCounterObjectClientBean getAccessCounterObject() throws Exception {
		return new AccessCounterUtils(sessionController).getAccessCounterObject(this);
	}

	public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObjects() throws Exception {
		return new AccessCounterUtils(sessionController).getAllAccessCounterUserObject(this);
	}

	// ---------------------------------------------------------------------------------------------
	// attributes
	// ---------------------------------------------------------------------------------------------

	@ObjDocAttribute("the size of the content in bytes")
	public long getContentSize() throws Exception {
		return getAttribute(CONTENTSIZE_ATTRIBUTE).getLong();
	}

	/**
	 * the size of the content; with fresh the size is read again from the database.
	 */
	public long getContentSize(boolean fresh) throws Exception {
		if (fresh) {
			invalidateAllAttributes();
		}
		return getContentSize();
	}

	/**
	 * sets the size after a write of the content; the content is then changed now
	 * (LASTCONTENTMODIFYDATE).
	 */
	public void setContentSize(long contentSize) throws Exception {
		SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
		def.setAttribute(CONTENTSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(contentSize));
		def.setAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Date()));
		update(def);
	}

	/**
	 * the size of the blocks the content is kept in.
	 */
	public long getBlockSize() throws Exception {
		return getAttribute(BLOCKSIZE_ATTRIBUTE).getLong();
	}

	@ObjDocAttribute("the date of the last change of the content")
	public Date getLastContentModifyDate() throws Exception {
		return getAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE).getDate();
	}

	public void setLastContentModifyDate(Date date) throws Exception {
		setAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
	}

	@ObjDocAttribute("the format of the file")
	public FormatObjectClientBean getFormat() throws Exception {
		Long formatId = getFormatId();
		if (formatId == null) {
			return null;
		}
		return (FormatObjectClientBean) sessionController.getInternalObjectById(formatId);
	}

	public Long getFormatId() throws Exception {
		long formatId = getAttribute(FORMATOBJECT_ATTRIBUTE).getLong();
		return formatId == 0 ? null : new Long(formatId);
	}

	public void setFormat(FormatObjectClientBean format) throws Exception {
		setAttribute(FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(format));
	}

	/**
	 * the table the content is kept in (the one of the format).
	 */
	public String getTableName() throws Exception {
		return getContentUtils().getTableName();
	}

	/**
	 * a file's version is restored with its content too: the state before the restore, its content included, becomes one
	 * history (forced, as ChangeHistoryUtils' history flag does), then the version's content is copied without another.
	 */
	@Override
	public void restoreHistoryObject(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition def) throws Exception {
		if (def == null) {
			def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
			def.setSystemOption("forceMakeHistory", "");
		}
		super.restoreHistoryObject(clientBean, def);
		FileObjectClientBean version = (FileObjectClientBean) clientBean;
		getContentUtils().copyContent(version, this, version.getTableName(), getTableName(), null, Boolean.FALSE);
		setContentSize(version.getContentSize());
	}

	/**
	 * a file is indexed with its content: the CONTENT element holds the id of the file.
	 */
	@Override
	public String getXml(boolean withEndTag, GlobalObjectClientBean mainObject) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(super.getXml(false, mainObject));
		sb.append("<CONTENT>" + getId() + "</CONTENT>\n");
		if (withEndTag) {
			sb.append(getXMLEndTag(sessionController));
		}
		return sb.toString();
	}

	@Override
	public boolean shouldMakeHistory() {
		return true;
	}

	@Override
	public boolean countDownloadQuota() {
		return true;
	}

	@Override
	public boolean createAccessCounterObject() {
		return true;
	}
}
