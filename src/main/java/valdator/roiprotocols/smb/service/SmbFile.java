package valdator.roiprotocols.smb.service;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.Date;


/**
 * Base class for files and directories served over SMB. Holds the common
 * file state and attributes; the storage specific parts are implemented by
 * subclasses.
 */
public abstract class SmbFile {

	/** flag for opLocks */
	protected boolean hasOpLock = false;

	/** for the handle */
	private int handle = 0;

	/** create time */
	protected Date createTime = null;

	/** last access time */
	protected Date accessTime = null;

	/** change time */
	protected Date changeTime = null;

	/** write time */
	protected Date writeTime = null;

	/** length of this object/file */
	protected long fileSize = 0;

	/** allocated size */
	protected long allocSize = 0;

	/** the file name */
	private String fileName = null;

	/** the link count */
	protected int linkCount = 0;

	/** is this a dir? */
	protected boolean isDirectory = false;

	/** unique file id */
	protected long uniqueId = 0L;

	/** at which offset in the file are we? */
	protected long fileOffset = 0;

	/** flag if this file is just readable */
	protected boolean readOnlyFile = false;
	protected boolean hiddenFile = false;
	protected boolean systemFile = false;
	protected boolean volumeFile = false;
	protected boolean archiveFile = false;
	protected boolean tempFile = false;
	protected boolean offlineFile = false;

	/** is this file open? */
	protected boolean fileIsOpen = false;

	/** was this file created? */
	protected boolean fileWasCreated = false;

	/** should this file be deleted if closed? */
	protected boolean deleteFileOnClose = false;

	/** how was the file opened */
	protected int fileAction = 0;

	/** for 'append only' mode */
	protected boolean appendOnly = false;

	/** the mode the file is to be accessed */
	protected int accessMode = 0;

	public static int handleSequence = 0;
	public static int nameSequence = 0;

	/** enables caching per default */
	protected boolean useCache = true;

	/** the path of this file/dir */
	protected String myPath = null;

	protected boolean setNoUpdateDate = false;

	// Gets a folder path of this file
	public abstract String getAnyFolderPath();

	/** the matching tree */
	protected SmbTree tree = null;

	/**
	 * The file name stays null until setFileName is called, and the handle stays 0 until open
	 * runs.
	 */
	public SmbFile(String myPath, SmbTree tree) {
		this.myPath = myPath;
		this.tree = tree;
	}

	/**
	 * Returns the smbtree this file belongs to (inverse method).
	 *
	 * @return smbtree.
	 */
	public SmbTree getTree() {
		return tree;
	}

	/**
	 * Sets the smbtree to this file (inverse method).
	 *
	 * @param tree the smbtree.
	 */
	public void setTree(SmbTree tree) {
		this.tree = tree;
	}

	/**
	 * can this file be deleted?
	 */
	public boolean isDeleteable() {
		return true;
	}

	/**
	 * true, if this file has an op lock
	 */
	public boolean hasOpLock() {
		return hasOpLock;
	}

	/**
	 * The creation time of the file
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Sets the creation time of the file
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * The last access time of the file
	 */
	public Date getAccessTime() {
		return accessTime;
	}

	/**
	 * Sets the last access time of the file
	 */
	public void setAccessTime(Date accessTime) {
		this.accessTime = accessTime;
	}

	/**
	 * The last change time of the file
	 */
	public Date getChangeTime() {
		return changeTime;
	}

	/**
	 * setChangeTime
	 */
	public void setChangeTime(Date changeTime) {
		this.changeTime = changeTime;
	}

	// Retrives the length of the File
	public long getFileSize() {
		return fileSize;
	}

	// Sets the length of the file
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	// Retrieves the allocated length of the file
	public long getAllocSize() {
		// Directories always report an allocated size of zero.
		if (isDirectory) {
			return 0L;
		}

		long fileSize = getFileSize();

		// Allocation equals the file size with no rounding to blocks, and a negative size is
		// reported as 0. Example: a size of 5000 gives 5000.
		long allocSize = 0L;

		if (fileSize > 0) {
			allocSize = fileSize;
		}

		return allocSize;
	}

	// Reteieves the DOS attributes for the file
	public int getAttributes(UserConnection userConnection) {
		// Builds the DOS attribute word from the flags. A read-only hidden directory gives 0x0001
		// | 0x0002 | 0x0010 = 0x13.
		int attributes = 0;

		if (readOnlyFile) {
			attributes |= 0x0001;
		}

		if (hiddenFile) {
			attributes |= 0x0002;
		}

		if (systemFile) {
			attributes |= 0x0004;
		}

		if (volumeFile) {
			attributes |= 0x0008;
		}

		if (isDirectory) {
			attributes |= 0x0010;
		}

		if (archiveFile) {
			attributes |= 0x0020;
		}

		if (tempFile) {
			attributes |= 0x0100;
		}

		if (offlineFile) {
			attributes |= 0x1000;
		}

		return attributes;
	}

	// Sets the DOS attributes for the file
	public void parseAttributes(int attributes, long sysFlags, UserConnection userConnection, boolean adminEnabled) {
		// The client's read-only bit is applied first, so the system flags below can only add
		// read-only and never clear it.
		if ((attributes & 0x0001) > 0) {
			readOnlyFile = true;
		} else {
			readOnlyFile = false;
		}

		// Admin-change-only objects appear read-only unless adminEnabled is set. Objects with
		// SYSTEMFLAG_NOTCHANGE appear read-only in every case.
		if (!adminEnabled && (sysFlags & GlobalObjectClientBean.SYSTEMFLAG_ADMINCHANGEONLY) > 0) {
			readOnlyFile = true;
		}
		if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE) > 0) {
			readOnlyFile = true;
		}

		if ((attributes & 0x0002) > 0) {
			hiddenFile = true;
		} else {
			hiddenFile = false;
		}

		if ((attributes & 0x0004) > 0) {
			systemFile = true;
		} else {
			systemFile = false;
		}

		if ((attributes & 0x0008) > 0) {
			volumeFile = true;
		} else {
			volumeFile = false;
		}

		// The directory bit 0x0010 is never taken from the client; isDirectory keeps its value.
		if ((attributes & 0x0020) > 0) {
			archiveFile = true;
		} else {
			archiveFile = false;
		}

		if ((attributes & 0x0100) > 0) {
			tempFile = true;
		} else {
			tempFile = false;
		}

		if ((attributes & 0x1000) > 0) {
			offlineFile = true;
		} else {
			offlineFile = false;
		}
	}

	// Checks if one of the user defined attributes has changed
	public boolean haveAttributesChanged(int newAttributes) {
		// Only these five bits are compared. A change to the temporary (0x0100), offline (0x1000)
		// or directory bit alone returns false.
		boolean myReadOnlyFile = ((newAttributes & 0x0001) > 0) ? true : false;
		boolean myHiddenFile = ((newAttributes & 0x0002) > 0) ? true : false;
		boolean mySystemFile = ((newAttributes & 0x0004) > 0) ? true : false;
		boolean myVolumeFile = ((newAttributes & 0x0008) > 0) ? true : false;
		boolean myArchiveFile = ((newAttributes & 0x0020) > 0) ? true : false;

		// parseAttributes may have forced readOnlyFile on from system flags. For such a file, a
		// request without the read-only bit still counts as a change.
		if ((myReadOnlyFile != readOnlyFile) || (myHiddenFile != hiddenFile)
				|| (mySystemFile != systemFile)
				|| (myVolumeFile != volumeFile)
				|| (myArchiveFile != archiveFile)) {
			return true;
		}

		return false;
	}

	/** the short name */
	public String getShortName() {
		// Short and long name are the same value; setShortName stores nothing.
		return fileName;
	}

	/** set the short name */
	public void setShortName(String shortName) {
	}

	/** the long name */
	public String getFileName() {
		return fileName;
	}

	/** set the long name */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** get last write date */
	public Date getWriteTime() {
		return writeTime;
	}

	/** set last write date */
	public void setWriteTime(Date writeTime) {
		this.writeTime = writeTime;
	}

	/** the link count */
	public int getLinkCount() {
		// The stored count excludes the file itself, so the default of 0 reports 1 link.
		return linkCount + 1;
	}

	/** set the link count */
	public void setLinkCount(int linkCount) {
		this.linkCount = linkCount;
	}

	/** is this a directory? */
	public boolean isDirectory() {
		return isDirectory;
	}

	/** set the directory flag */
	public void setIsDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	/** the unique id of this file */
	public long getUniqueId() {
		return uniqueId;
	}

	/** set the unique id of this file */
	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	/** the offset from which we want to read */
	public long getFileOffset() {
		return fileOffset;
	}

	/** the offset from which we want to read */
	public void setFileOffset(long fileOffset) {
		this.fileOffset = fileOffset;
	}

	/**
	 * Get the handle of this file
	 *
	 * @return handle
	 */
	public int getMyHandle() {
		// Returns the same value as getHandle, which is 0 until open has run.
		return handle;
	}

	/**
	 * Get the handle of this file
	 *
	 * @return handle
	 */
	public int getHandle() {
		return handle;
	}

	/**
	 * Was this file just created?
	 *
	 * @return the flag
	 */
	public boolean getFileWasCreated() {
		return fileWasCreated;
	}

	/**
	 * Sets the flag that this file was just created.
	 *
	 * @param fileWasCreated the flag.
	 */
	public void setFileWasCreated(boolean fileWasCreated) {
		this.fileWasCreated = fileWasCreated;
	}

	/**
	 * open this file
	 */
	public void open(UserConnection userConnection, SmbTree smbTree, boolean deleteOnClose, boolean appendOnly, int fileAction, int extFileAttr, FileAccessBean accessBean, int oplockLevel) throws Exception {
		// store params
		this.appendOnly = appendOnly;
		// open and close both rebind the file to the tree they are given. The handle is then taken
		// from that tree before openFile, so the implementation receives it.
		this.tree = smbTree;

		// get handle
		this.handle = smbTree.getNextFileHandle(userConnection);

		// open the file directly -- use the SMB extended attributes based on open flags
		openFile(userConnection, extFileAttr, accessBean, oplockLevel, this.handle);

		// mark the file as just created
		this.fileWasCreated = (fileAction == 2);

		// flag to delete the file on close
		this.deleteFileOnClose = deleteOnClose;

		// set file open flag
		this.fileIsOpen = true;
		// Kept for getFileAction. Only the value 2 sets fileWasCreated above; any other value
		// clears it.
		this.fileAction = fileAction;

		// check if we may delete this file on close
		if ((this.deleteFileOnClose) && (!this.isDeleteable())) {
			// This check runs after openFile and after fileIsOpen is set. When it refuses,
			// listFile below is skipped, so the tree never records this handle.
			closeFile(userConnection, this.handle);
			this.fileIsOpen = false;
			throw new SmbError(1, 5);
		}
		// Registering the file under its handle comes last, so only files that passed every step
		// are listed.
		smbTree.listFile(userConnection, this.handle, this);
	}

	/**
	 * close this file
	 */
	public void close(UserConnection userConnection, SmbTree smbTree, int givenHandle) throws Exception {
		// Closes and unlists under the handle passed in, not the one stored by open.
		this.tree = smbTree;

		// close the file
		closeFile(userConnection, givenHandle);
		// Unlisting follows closeFile. If closeFile throws, the file stays listed and the flags
		// below stay set.
		smbTree.unlistFile(givenHandle, userConnection);

		// delete the file?
		if (deleteFileOnClose) {
			// Deletion runs after the file is closed and unlisted, with checkOnly false.
			delete(userConnection, false);
		}

		// unset just created flag and open flag
		fileWasCreated = false;
		// Cleared last, so isFileOpen stays true until every close step has run.
		fileIsOpen = false;
	}

	/**
	 * is this file open?
	 *
	 * @return the flag
	 */
	public boolean isFileOpen() {
		return fileIsOpen;
	}

	/**
	 * read data from this file
	 */
	public abstract int read(UserConnection userConnection, long fileOffset, byte[] b, int off, int len) throws Exception;
	/**
	 * open this file, implementation specific
	 */
	public abstract void openFile(int extFileAttr) throws Exception;
	/**
	 * write data to this file
	 */
	public abstract int write(UserConnection userConnection, long fileOffset, byte[] b, int off, int len) throws Exception;

	/**
	 * delete this file
	 */
	public abstract void delete(UserConnection userConnection, boolean checkOnly) throws Exception;
	
	/**
	 * delete this file
	 */
	public abstract void deleteRemember(UserConnection userConnection, boolean checkOnly) throws Exception;
	
	/**
	 * undo delete this file
	 */
	public abstract void unDeleteRemember(UserConnection userConnection, boolean checkOnly) throws Exception;

	/**
	 * open this file, implementation specific
	 */
	public abstract void openFile(UserConnection userConnection, int extFileAttr, FileAccessBean accessBean, int oplockLevel, int handle) throws Exception;

	/**
	 * close this file, implementation specific
	 */
	public abstract void closeFile(UserConnection userConnection, int handle) throws Exception;

	/**
	 * the action of the file when it was opened
	 *
	 * @return action
	 */
	public int getFileAction() {
		return fileAction;
	}

	/**
	 * sets the action of the file when it was opened
	 *
	 * @param fileAction the action
	 */
	public void setFileAction(int fileAction) {
		this.fileAction = fileAction;
	}

	public abstract void setFileAttributes(UserConnection userConnection, int fileAttributes) throws Exception;
	public abstract void setModDate(UserConnection userConnection, Date modDate) throws Exception;
	public abstract void setCreateDate(UserConnection userConnection, Date createDate) throws Exception;
	public abstract void flush(UserConnection userConnection) throws Exception;

	/**
	 * the mode the file is to be accessed
	 *
	 * @return mode
	 */
	public int getAccessMode() {
		return accessMode;
	}

	/**
	 * sets the mode the file is to be accessed
	 *
	 * @param accessMode the mode
	 */
	public void setAccessMode(int accessMode) {
		this.accessMode = accessMode;
	}

	/**
	 * deletes the content of this file
	 *
	 */
	public abstract void empty(UserConnection userConnection) throws Exception;

	/**
	 * set the length of this file
	 */
	public abstract void setLength(UserConnection userConnection, long length) throws Exception;

	/**
	 * the path of this file / dir
	 *
	 * @return path
	 */
	public String getMyPath()
	{
		return this.myPath;
	}

	/**
	 * accuire an oplock for that file
	 */
	public abstract int accuireOpLock(int timeToWait, int oplockLevel, int lockType) throws Exception ;

	/**
	 * execute a lock and unlock
	 */
	public abstract void lockAnUnLock(LockInfoBean[] locksToLock, LockInfoBean[] locksToUnlock, boolean largeFile) throws Exception ;

	/**
	 * flush the cache if we should loose the opLock
	 */
	public abstract void flushForOplock() throws Exception;

	/** get caching per default flag */
	public boolean isUseCache()
	{
		return this.useCache;
	}

	/** set caching per default flag */
	public void setUseCache(boolean useCache)
	{
		this.useCache = useCache;
	}

	/**
     * Returns the modify date flag of that file; not implemented here.
     *
     * @throws UnsupportedOperationException always
     */
    public boolean getModifyDateFlag() throws Exception
    {
      throw new UnsupportedOperationException();
    }


    /**
     * Restores the modify date flag of that file; not implemented here.
     *
     * @throws UnsupportedOperationException always
     */
    public void restoreModifyDateFlag() throws Exception
    {
      throw new UnsupportedOperationException();
    }

}
