/*
 * Serves one SMB file or folder handle over a repository object. init copies the object's name,
 * dates, size and attributes into the inherited SmbFile fields. openFile checks write rights,
 * share modes and op-locks; read, write and setLength go through a RandomFileAccessor; closeFile
 * releases the accessor and settles the modify date. Shared static state lives in two places:
 * OpenFileHelper.randomFileHash holds a RandomFileAccessor under "sessionId_objectId" and a
 * ShareAccessor under the bare object id, and OpenFileHelper.allFilesHash maps each object id to a
 * RememberFileInfoBean. Most changing methods run inside a RoiTransactionHandler, and flags 0x400
 * and 0x800 on the object carry state from write and setModDate to closeFile.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.commons.utils.WaitThread;
import valdator.roi.common.utils.MetaDbNameMatcherUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.common.ReuseFileHandler;
import valdator.roiprotocols.common.RoiCacheHelper;
import valdator.roiprotocols.smb.service.FileAccessBean;
import valdator.roiprotocols.smb.service.LockInfoBean;
import valdator.roiprotocols.smb.service.SmbError;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.SmbMessage;
import valdator.roiprotocols.smb.service.SmbTree;
import valdator.roiprotocols.smb.service.SmbUtils;
import valdator.roiprotocols.smb.service.UserConnection;

import java.util.Date;

/**
 * Each instance belongs to one open SMB handle, so fields such as accessBean and
 * randomFileAccessor are per handle, while accessors and open counts for the same object are
 * shared through static hashes and a per-session cache.
 */
public class RoiSmbFile extends SmbFile
{
	public static long openCounter = 0;
	/**
	 * Set by init; most later methods reach the session and its controller through it, so init
	 * must run before any other call.
	 */
	private UserConnection userConnection = null;
	private Long objectId = null;
	/**
	 * The repository object this handle works on, set by init and returned by getFileObject.
	 */
	private GlobalObjectClientBean globalObject = null;
	/**
	 * Time of the last write; the private flush stamps it as the object's modify date and then
	 * sets it back to null.
	 */
	private Date lastWriteTime = null;
	public static int sequenceId = 0;
	/**
	 * Obtained lazily by read, write and flush, and set back to null by closeFile so the next
	 * access fetches it again through getRandomFile.
	 */
	public RandomFileAccessor randomFileAccessor = null;
	/**
	 * Set by the first write; it makes closeFile invalidate the cache and makes the private flush
	 * stamp lastWriteTime and adjust the other remembered handles.
	 */
	private boolean hadWrites = false;
	/**
	 * Cached path; getAnyFolderPath rebuilds it from myPath whenever myPath is set.
	 */
	private String anyFolder = null;
	/**
	 * Access and share request of the current open, stored by openFile; deleteRemember,
	 * unDeleteRemember, checkShareViolation and lockAnUnLock dereference it, so they need a prior
	 * openFile.
	 */
	private FileAccessBean accessBean = null;
	/**
	 * True for a newly created object until its first openFile, which skips the access and share
	 * checks once.
	 */
	private boolean isNew = false;
	public static Object syncVar = new Object();
	/**
	 * Update date of the object in milliseconds as read by init, or -1 before init.
	 */
	private long updateDateTime = -1;

	/**
	 * Result of the last checkWriteAccess call; the methods that change attributes or remember a
	 * delete test it.
	 */
	private boolean hasWriteAccess = false;

	/**
	 * Constructor for the SmbFile object
	 */
	public RoiSmbFile(String myPath, SmbTree tree)
	{
		super(myPath, tree);
		// Counts live instances; finalize decrements it when the garbage collector reclaims one.
		instanceCounter++;
	}

	public static long instanceCounter = 0;

	public void finalize() throws Throwable
	{
		instanceCounter--;
	}

	/**
	 * Initializes the FileObject.
	 *
	 * @param userConnection
	 *          The UserConnection instance.
	 * @param fileObject
	 *          The fileObject to initialize
	 * @param isNew
	 *          whether the file was newly created
	 */
	public void init(UserConnection userConnection, GlobalObjectClientBean fileObject, boolean isNew)
	{
		// Runs outside the try, so whatever it throws reaches the caller, while failures further
		// down are only printed.
		RoiSmbSession.isConnected(userConnection);
		try
		{
			this.isNew = isNew;
			objectId = fileObject.getId();
			globalObject = fileObject;
			this.userConnection = userConnection;
			// The object id doubles as the inherited unique id of the handle.
			this.uniqueId = objectId;
			this.updateDateTime = fileObject.getUpdateDate().getTime();

			hasWriteAccess = false;

			// Get the file information
			String fileObjectName = fileObject.getName();
			this.isDirectory = false;
			if (fileObject instanceof ContentInterface)
			{
				// -1 marks the size of a content object as unknown, so getFileSize asks the object
				// for it on first use; other objects report 0.
				this.fileSize = -1;
			}
			else
			{
				this.fileSize = 0;
			}
			if (fileObject.getIsFolder() == true)
			{
				this.isDirectory = true;
			}
			this.allocSize = 0;

			this.setFileName(fileObjectName);

			// Set the file access times

			this.createTime = fileObject.getCreateDate();
			this.accessTime = fileObject.getLastModifyDate();
			this.changeTime = this.accessTime;
			this.writeTime = this.accessTime;

			this.linkCount = 0;
			this.fileOffset = 0;
			this.accessMode = 0;

			// Write access is evaluated only for objects granting access right 2; otherwise
			// hasWriteAccess stays false and accessMode stays 0.
			if (fileObject.checkEffectiveAccess(2L) == true)
			{
				checkWriteAccess();
			}

			int attributes = fileObject.getFlags();
			long sysFlags = fileObject.getSystemFlags();
			RoiSmbSession sess = (RoiSmbSession) userConnection.getSession();
			boolean adminEnabled = sess.getSessionController().isAdminEnabled();

			this.parseAttributes(attributes, sysFlags, userConnection, adminEnabled);

			// read-only files get no access mode
			if (this.readOnlyFile == true)
			{
				// Runs after checkWriteAccess, which may have set accessMode to 2, so a read-only
				// file always ends with accessMode 0.
				this.accessMode = 0;
			}
		}
		catch (Exception e)
		{
			// A failure leaves the handle partly initialised; fields not yet reached keep their
			// defaults.
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Returns true if the file can be deleted.
	 *
	 * @return boolean whether or not the file is deleteable
	 */
	public boolean isDeleteable()
	{
		try
		{
			// Needs access right 16 on the object itself and then the parent folder's consent; any
			// exception, such as the lookup of myPath not yielding a folder, gives false.
			if (getFileObject().checkEffectiveAccess(16L) == false)
			{
				return false;
			}
			SessionController sessionController = getSessionController(userConnection);
			// myPath is treated as the path of the containing folder, the same way
			// getAnyFolderPath appends the file name to it.
			FolderObjectClientBean parentFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(myPath, userConnection
					.isCaseSensitive());
			if (parentFolder.canRemoveItem(sessionController, getFileObject()))
			{
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Returns the file creation time.
	 *
	 * @return Date
	 */
	public Date getCreateTime()
	{
		Date d = null;
		try
		{
			// Reads the object live rather than the createTime field set by init; returns null
			// when the object call throws.
			d = globalObject.getCreateDate();
		}
		catch (Exception e)
		{
		}
		return d;
	}

	/**
	 * Returns the file last modified time.
	 *
	 * @return Date
	 */
	public Date getAccessTime()
	{
		Date d = null;
		try
		{
			// Access, change and write time all report the object's last modify date, not the
			// fields that init and flush set.
			d = globalObject.getLastModifyDate();
		}
		catch (Exception e)
		{
		}
		return d;
	}

	/**
	 * Returns the file last modified time.
	 *
	 * @return Date
	 */
	public Date getChangeTime()
	{
		Date d = null;
		try
		{
			d = globalObject.getLastModifyDate();
		}
		catch (Exception e)
		{
		}
		return d;
	}

	/**
	 * Returns the file last modified time.
	 *
	 * @return Date
	 */
	public Date getWriteTime()
	{
		Date d = null;
		try
		{
			d = globalObject.getLastModifyDate();
		}
		catch (Exception e)
		{
		}
		return d;
	}

	public String getAnyFolderPath()
	{
		RoiSmbSession.isConnected(userConnection);
		// When myPath is set the path is rebuilt on every call, e.g. myPath "/docs" and name
		// "a.txt" give "/docs/a.txt"; only without myPath is the object's own folder path fetched
		// and kept in anyFolder.
		if (myPath != null)
		{
			anyFolder = myPath + "/" + getFileName();
		}
		if (anyFolder == null)
		{
			try
			{
				anyFolder = getFileObject().getAnyFolderPath();
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
			}
		}
		return anyFolder;
	}

	/**
	 * Remember the file for delete
	 *
	 * @param userConnection
	 * @param isDirectory
	 *          boolean
	 * @throws Exception
	 */
	public void deleteRemember(UserConnection userConnection, boolean isDirectory) throws Exception
	{
		// Delete-on-close needs the same rights as delete plus hasWriteAccess. The flag is stored
		// on the ShareAccessor, which is keyed by object id, so it is shared with every handle of
		// the object.
		if (readOnlyFile || !hasWriteAccess || !isDeleteable())
		{
			throw new SmbError(1, 5);
		}
		ShareAccessor mySac = getShareAccessor(userConnection, globalObject, accessBean.getDesiredAccess(), this);
		if (mySac != null)
		{
			mySac.setDeleteAfterClose(true);
		}
	}

	/**
	 * Revoke the remembered delete of the file
	 *
	 * @param userConnection
	 * @param isDirectory
	 *          boolean
	 * @throws Exception
	 */
	public void unDeleteRemember(UserConnection userConnection, boolean isDirectory) throws Exception
	{
		// Revoking needs only write access, with no isDeleteable check.
		if (readOnlyFile || !hasWriteAccess)
		{
			throw new SmbError(1, 5);
		}
		ShareAccessor mySac = getShareAccessor(userConnection, globalObject, accessBean.getDesiredAccess(), this);
		if (mySac != null)
		{
			mySac.setDeleteAfterClose(false);
		}
	}

	/**
	 * Deletes the File or Folder.
	 *
	 * @param userConnection
	 * @param isDirectory
	 *          boolean
	 * @throws Exception
	 */
	public void delete(UserConnection userConnection, boolean isDirectory) throws Exception
	{
		boolean dontDelete = false;
		// Marked before the checks, so even a refused delete counts as a committable command.
		userConnection.setCommitAbleCommand(true);
		// Checked before the transaction starts, so a refusal throws without any abort.
		if (readOnlyFile || !isDeleteable())
		{
			throw new SmbError(1, 5);
		}
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			RoiSmbSession.isConnected(userConnection);
			GlobalObjectClientBean globalObject = getFileObject();
			if (isDirectory && globalObject instanceof FolderObjectClientBean)
			{
				FolderObjectClientBean folderObject = (FolderObjectClientBean) globalObject;
				// Only folders with real items are refused; a file passed with isDirectory true is
				// deleted normally.
				if (folderObject.getRealItemsCount() > 0)
				{
					dontDelete = true;
				}
			}
			// If the folder is not empty, when do not delete
			if (dontDelete == true)
			{
				throw new SmbError(1, 145);
			}
			// Cache entries for the object are dropped before deleting; those of objects the
			// handler changed are dropped afterwards in cleanUpCache.
			RoiCacheHelper.invalidate(getSessionController(userConnection), "" + globalObject.getId(), "RoiProtocols.SMB");
			ReuseFileHandler rfh = new ReuseFileHandler(getSessionController(userConnection));
			// The reuse handler gets the first try. Only when it reports false is the object
			// deleted through its definition, with the parent folder and the expiration option set
			// as system options.
			if (rfh.deleteFile(globalObject, myPath) == false)
			{
				SuperObjectClientBeanDefinition def = globalObject.getDefinition(getSessionController(userConnection));
				FolderObjectClientBean parentFolder = (FolderObjectClientBean) getSessionController(userConnection).findGlobalObjectByPath(
						myPath, userConnection.isCaseSensitive());
				def.setSystemOption("parentFolderOfDeleteObject", parentFolder);
				def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
				globalObject.delete(def);
			}
			cleanUpCache(userConnection, rfh);
			rth.end();
			// rth is cleared only after end succeeds, so the finally block aborts, and marks the
			// connection for abort, exactly when an exception left the transaction open; the other
			// transactional methods follow the same pattern.
			rth = null;
		}
		finally
		{
			if (rth != null)
			{
				// Failures of the abort itself are ignored, so the exception that left the try is
				// the one the caller sees.
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Sets the file attributes mode for the file.
	 *
	 * @param userConnection
	 * @param attributes
	 *          File mode as a set of flags.
	 * @throws Exception
	 */
	public void setFileAttributes(UserConnection userConnection, int attributes) throws Exception
	{
		// Uses the stored hasWriteAccess and does not re-run checkWriteAccess.
		if (!hasWriteAccess)
		{
			throw new SmbError(1, 5);
		}
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			RoiSmbSession.isConnected(userConnection);
			// The new flags are stored on the object and then parsed again so that the handle's
			// fields match them.
			getFileObject().setFlags(attributes);
			RoiSmbSession sess = (RoiSmbSession) userConnection.getSession();
			boolean adminEnabled = sess.getSessionController().isAdminEnabled();
			this.parseAttributes(attributes, getFileObject().getSystemFlags(), userConnection, adminEnabled);
			rth.end();
			rth = null;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Set the files modify date time.
	 *
	 * @param userConnection
	 *          The <I>UserConnection<I> where the the thread context to run in.
	 * @param date
	 *          Date the new modify date.
	 * @throws Exception
	 */
	public void setModDate(UserConnection userConnection, Date date) throws Exception
	{
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();

			RoiSmbSession.isConnected(userConnection);
			GlobalObjectClientBean globalObject = getFileObject();
			// Skipped when the date is unchanged, compared in milliseconds, so neither an update
			// nor a flag change happens.
			if (globalObject.getLastModifyDate().getTime() != date.getTime())
			{
				GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) globalObject.getNewDefinition(globalObject
						.getSessionController());
				def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
				int flags = globalObject.getFlags();
				// Sets 0x800 and clears 0x400, e.g. flags 0x401 become 0x801; closeFile sees 0x800
				// and keeps this date instead of stamping the write time.
				flags |= 0x800;
				flags &= ~0x400;
				// Inherited field; closeFile resets it to false after flushing.
				setNoUpdateDate = true;
				def.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(flags));
				globalObject.update(def);
			}
			rth.end();
			rth = null;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Set the files create date.
	 *
	 * @param userConnection
	 *          UserConnection
	 * @param date
	 *          Date
	 * @throws Exception
	 */
	public void setCreateDate(UserConnection userConnection, Date date) throws Exception
	{
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();

			RoiSmbSession.isConnected(userConnection);
			// The create date is written directly on the object, with no write-access check and no
			// check for an unchanged date.
			GlobalObjectClientBean globalObject = getFileObject();
			// set the new CreateDate
			globalObject.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
			rth.end();
			rth = null;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Reads data from the file at the specified offset.
	 *
	 * @param userConnection
	 * @param offset
	 *          offset to start reading from.
	 * @param buffer
	 *          the buffer to read the data into
	 * @param bufferOffset
	 *          the offset in the buffer to start writting the data
	 * @param length
	 *          the number of bytes to read
	 * @return Returns the number of bytes read.
	 * @throws Exception
	 */
	public int read(UserConnection userConnection, long offset, byte[] buffer, int bufferOffset, int length) throws Exception
	{
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			// Directories never get an accessor, so for them read returns -1; a null from
			// getRandomFile also yields -1.
			if (randomFileAccessor == null && isDirectory == false)
			{
				randomFileAccessor = getRandomFile(userConnection, getFileObject(), getAccessMode(), false, this, useCache);
			}
			int read = -1;
			if (randomFileAccessor != null)
			{
				DbRandomAccessFile randomFile = randomFileAccessor.getRandomFile();
				// The accessor is shared by all handles of this session on the same object, so
				// this handle's useCache is applied on every call.
				randomFile.setUseCache(useCache);
				// The position belongs to the shared random file, so each call seeks before
				// reading.
				randomFile.seek(offset);
				read = randomFile.read(buffer, bufferOffset, length);
			}
			rth.end();
			rth = null;
			return read;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Writes data to the file at the specified offset.
	 *
	 * @param userConnection
	 * @param offset
	 *          long
	 * @param buffer
	 *          buffer to write data from
	 * @param bufferOffset
	 *          start writting data from the buffer from here
	 * @param length
	 *          number of bytes to write
	 * @return number of written bytes
	 * @throws Exception
	 */
	public int write(UserConnection userConnection, long offset, byte[] buffer, int bufferOffset, int length) throws Exception
	{
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			// Access right 8 is checked live on every write, independent of hasWriteAccess.
			if ((getFileObject().checkEffectiveAccess(8L) == false))
			{
				throw new SmbError();
			}
			int flags = getFileObject().getFlags();
			// Marks the object with 0x400 on its first write unless 0x400 or 0x800 is already set,
			// e.g. flags 0x1 become 0x401; a date fixed by setModDate (0x800) is left alone.
			if (((flags & 0x400) == 0) && ((flags & 0x800) == 0))
			{
				flags = flags | 0x400;
				getFileObject().setFlags(flags);
			}
			if (randomFileAccessor == null && isDirectory == false)
			{
				randomFileAccessor = getRandomFile(userConnection, getFileObject(), getAccessMode(), false, this, useCache);
			}
			if (randomFileAccessor != null)
			{
				DbRandomAccessFile randomFile = randomFileAccessor.getRandomFile();
				randomFile.setUseCache(useCache);
				if (appendOnly)
				{
					// In append mode the offset is replaced by the current length, e.g. length 100
					// and offset 10 write at 100; an empty file keeps the given offset.
					long fileLength = randomFile.length();
					if (fileLength > 0)
					{
						offset = fileLength;
					}
				}

				randomFile.seek(offset);
				// A null buffer writes nothing but still counts as a write for lastWriteTime,
				// fileSize and hadWrites.
				if (buffer != null)
				{
					randomFile.write(buffer, bufferOffset, length);
					userConnection.addToWrittenBytes(length);
				}
				this.lastWriteTime = new Date();
				this.fileSize = randomFile.length();
				hadWrites = true;
			}
			rth.end();
			rth = null;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
		// Returns the requested length, not a count from the file; it is returned even when no
		// accessor was found.
		return length;
	}

	/**
	 *
	 * @param myHandle
	 *          int
	 * @throws Exception
	 */
	public void openFile(int myHandle) throws Exception
	{
		// Fixed defaults, used when no accessBean was stored by the other openFile.
		int desiredAccess = 917504;
		int sharedAccess = 3;

		if (accessBean != null)
		{
			desiredAccess = accessBean.getDesiredAccess();
			sharedAccess = accessBean.getSharedAccess();
		}

		// Gets or creates the object's ShareAccessor and registers this handle with its access,
		// share mode, handle number and session id.
		ShareAccessor mySac = getShareAccessor(userConnection, globalObject, desiredAccess, this);
		if (mySac != null)
		{
			mySac.open(userConnection, desiredAccess, this, sharedAccess, myHandle, getSessionController(userConnection).getSessionId());
		}
	}

	/**
	 *
	 * @param theAccessMode
	 *          int
	 * @return int
	 */
	private int getOpenMode(int theAccessMode)
	{
		// Every branch assigns, so 4 is never returned: with bits 4 and 2 both clear the result is
		// 0, otherwise bit 1 set gives 2 and bit 1 clear gives 1; e.g. 0x1 gives 0, 0x3 gives 2
		// and 0x6 gives 1.
		int openMode = 4;
		if ((theAccessMode & 4) == 0 && (theAccessMode & 2) == 0)
		{
			openMode = 0;
		}
		else
		{
			if ((theAccessMode & 1) != 0)
			{
				openMode = 2;
			}
			else
			{
				openMode = 1;
			}
		}
		return openMode;
	}

	/**
	 * Maps the shared access bits to a deny mode.
	 *
	 * @param theAccessMode
	 * @param theSharedMode
	 * @return the deny mode
	 */
	private int getDenyMode(int theAccessMode, int theSharedMode)
	{
		int denyMode = 1;

		// Only the two low share bits count, so the result is always between 1 and 4: 0 gives 1, 1
		// gives 2, 2 gives 3 and 3 gives 4; e.g. share mode 7 masks to 3 and gives 4.
		theSharedMode = theSharedMode & 0x0003;

		if (theSharedMode == 1)
		{
			denyMode = 2;
		}
		else if (theSharedMode == 2)
		{
			denyMode = 3;
		}
		else if (theSharedMode == 3)
		{
			denyMode = 4;
		}
		else if (theSharedMode == 0)
		{
			denyMode = 1;
		}
		return denyMode;
	}

	/**
	 *
	 * @param oplockLevel
	 *          int
	 */
	private void checkOpLock(int oplockLevel)
	{
		// A break happens only when an op-lock is requested and the holder's session key differs
		// from this connection's; errors are printed and the open goes on.
		if (oplockLevel > 0)
		{
			try
			{
				ShareAccessor myRac = getShareAccessorInstance(globalObject);
				if (myRac != null)
				{
					if (userConnection.getSessionKey() != myRac.getOplockSessionKey())
					{
						breakOpLock(null, userConnection, myRac);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * @param sessionController
	 * @param obj
	 * @throws Exception
	 */
	public static void breakOpLock(SessionController sessionController, GlobalObjectClientBean obj) throws Exception
	{
		// Breaks through the object's ShareAccessor when one exists, passing no connection, so the
		// given session controller is used for the wait-time lookup.
		System.out.println("Breaking op-lock for object id=" + obj.getId());
		ShareAccessor myRac = getShareAccessorInstance(obj);
		if (myRac != null)
		{
			breakOpLock(sessionController, null, myRac);
		}
	}

	/**
	 * Sends an op-lock break and waits for the client to answer; disables
	 * op-locking if no answer arrives in time.
	 */
	public static void breakOpLock(SessionController sessionController, UserConnection connection, ShareAccessor myRac) throws Exception
	{
		// Returns at once when no op-lock is held or breaking was already given up for this
		// accessor.
		if (myRac.getOplockLevel() == 0 || myRac.isOplockDisabled())
		{
			return;
		}
		// Cleared before the break is sent, so the wait loop below reacts only to a change made
		// after this point, for example by flushForOplock.
		myRac.setOplockChanged(false);
		// With a connection, its controlled transaction is completed first and its session
		// controller replaces the parameter; without one, the given controller is used, and if it
		// fails the wait time keeps its default.
		if (connection != null)
		{
			connection.completeControlledTransactionForced();
			sessionController = getSessionController(connection);
		}
		// The break goes to the connection that holds the op-lock, using the handle and tree id
		// stored when the op-lock was granted.
		sendOplockBreak(myRac.getOplockUserConnection(), myRac.getOplockHandle(), myRac.getOplockTreeId());

		int waitTime = 5;
		int waitTimeI = 5;
		// The wait comes from a MetaDb property; any failure, including a null controller, keeps
		// the default of 5.
		try
		{
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String waitTimeS = metaDb
					.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/OpLockBreakWaitTime")[0];
			waitTimeI = Integer.parseInt(waitTimeS);
		}
		catch (Throwable e)
		{
		}
		// Each unit of the property becomes 1000 / 5 = 200 polls, so the default gives 5 * 200 =
		// 1000 waits of WaitThread(5); a value of 0 or less skips the loop and disables
		// op-locking.
		int counter = waitTimeI * (1000 / waitTime);
		boolean gotOplockBeak = false;
		while (counter > 0)
		{
			WaitThread wt = new WaitThread(waitTime);
			wt.doWait();
			// Success needs a change since the break plus either level 0 or a set break flag; the
			// break flag is reset so the next break starts clean.
			if (myRac.isOplockChanged() && (myRac.getOplockLevel() == 0 || myRac.isOplockBreak()))
			{
				if (myRac.isOplockBreak())
				{
					myRac.setOplockBreak(false);
				}
				gotOplockBeak = true;
				break;
			}
			else
			{
				counter = counter - 1;
			}
		}
		if (gotOplockBeak == false)
		{
			// Without an answer in time, op-locking is disabled on this accessor, and every later
			// breakOpLock on it returns at once.
			myRac.setOplockDisabled(true);
		}
	}

	/**
	 *
	 * @param oplockUserConnection
	 *          UserConnection
	 * @param oplockHandle
	 *          int
	 * @param oplockTreeId
	 *          int
	 */
	private static void sendOplockBreak(UserConnection oplockUserConnection, int oplockHandle, int oplockTreeId)
	{
		// Builds an unsolicited message with process and message id 0xFFFF and the holder's tree
		// id, writes the holder's handle at offset 4 of the word values, and queues it on the
		// holder's connection instead of sending it directly.
		SmbMessage message = new SmbMessage(36, 0);
		message.setMessageWordCount(8);
		message.setMessageWordVals(new byte[18]);
		message.setMessageFlags(0x00);
		message.setMessageFlags2(0x00);
		message.setMessageProcessId(0xFFFF);
		message.setMessageTreeId(oplockTreeId);
		message.setMessageUserId(0);
		message.setMessageMessageId(0xFFFF);

		message.getMessageWordVals()[0] = (byte) 0xFF;
		message.getMessageWordVals()[1] = 0x00;
		message.getMessageWordVals()[2] = 0x00;
		message.getMessageWordVals()[3] = 0x00;

		SmbUtils.shortToByte(message.getMessageWordVals(), 4, oplockHandle);
		message.getMessageWordVals()[6] = 2;
		message.getMessageWordVals()[7] = 0x00;
		message.getMessageWordVals()[8] = 0x00;
		message.getMessageWordVals()[9] = 0x00;
		message.getMessageWordVals()[10] = 0;
		message.getMessageWordVals()[11] = 0;
		message.getMessageWordVals()[12] = 0;
		message.getMessageWordVals()[13] = 0;
		message.getMessageWordVals()[14] = 0;
		message.getMessageWordVals()[15] = 0;

		oplockUserConnection.addToMessageQueue(message);
	}

	/**
	 * Throws an error if opening the file violates the share modes of an
	 * already open instance.
	 *
	 * @throws Exception
	 */
	private void checkShareViolation() throws Exception
	{
		// Without a ShareAccessor or without open instances there is nothing to collide with.
		ShareAccessor myRac = getShareAccessorInstance(globalObject);
		if (myRac == null || myRac.getInstanceCount() == 0)
		{
			return;
		}
		long thisSessionId = getSessionController(userConnection).getSessionId();

		// The new deny and open modes come from this open's accessBean, the old ones from the
		// access stored on the ShareAccessor.
		int newDeny = getDenyMode(accessBean.getDesiredAccess(), accessBean.getSharedAccess());
		int oldDeny = getDenyMode(myRac.getDesiredAccess(), myRac.getSharedAccess());
		int oldOpenMode = getOpenMode(myRac.getDesiredAccess());
		int newOpenMode = getOpenMode(accessBean.getDesiredAccess());
		// Opens from the same session always pass, because allowMode then stays 1.
		int allowMode = 1;
		// share violations within the same session are not checked
		if (thisSessionId != myRac.getSessionId())
		{
			allowMode = checkAllowModeForOtherSession(newDeny, oldDeny, newOpenMode, oldOpenMode);
		}
		// Only 4 refuses the open; 1 to 3 all let it through.
		if (allowMode == 4)
		{
			throw new SmbError(1, 32);
		}
	}

	/**
	 * @param newDeny
	 * @param oldDeny
	 * @param newOpenMode
	 * @param oldOpenMode
	 * @return the allow mode, 4 means not allowed
	 */
	private int checkAllowModeForOtherSession(int newDeny, int oldDeny, int newOpenMode, int oldOpenMode)
	{
		// Starts from 4 and allows only listed pairs. A new deny of 1 is always refused. A new
		// deny of 2 needs an old open mode of 0, a new deny of 3 needs an old open mode of 1, and
		// a new deny of 4 accepts any old open mode; each also needs an old deny of 2, 3 or 4,
		// giving 3, 2 or 1. E.g. new share bits 3 (deny 4) against old share bits 1 (deny 2) give
		// 3, and the open goes ahead.
		int allowMode = 4;
		if (newDeny == 2)
		{
			if (oldDeny == 2 && oldOpenMode == 0)
			{
				allowMode = 3;
			}
			else if (oldDeny == 3 && oldOpenMode == 0)
			{
				allowMode = 2;
			}
			else if (oldDeny == 4 && oldOpenMode == 0)
			{
				allowMode = 1;
			}
			else
			{
				allowMode = 4;
			}
		}
		else if (newDeny == 3)
		{
			if (oldDeny == 2 && oldOpenMode == 1)
			{
				allowMode = 3;
			}
			else if (oldDeny == 3 && oldOpenMode == 1)
			{
				allowMode = 2;
			}
			else if (oldDeny == 4 && oldOpenMode == 1)
			{
				allowMode = 1;
			}
			else
			{
				allowMode = 4;
			}
		}
		else if (newDeny == 4)
		{
			if (oldDeny == 2)
			{
				allowMode = 3;
			}
			else if (oldDeny == 3)
			{
				allowMode = 2;
			}
			else if (oldDeny == 4)
			{
				allowMode = 1;
			}
			else
			{
				allowMode = 4;
			}
		}
		return allowMode;
	}

	/**
	 * @param newDeny
	 * @param oldDeny
	 * @param newOpenMode
	 * @param oldOpenMode
	 * @return the allow mode, 4 means not allowed
	 */
	private int checkAllowModeForSameSession(int newDeny, int oldDeny, int newOpenMode, int oldOpenMode)
	{
		boolean isExe = isExecuteable();
		if (isExe == true && oldOpenMode == 0 && oldDeny == 0 && newDeny == 3)
		{
			return 4;
		}
		else if (isExe == false && oldOpenMode == 0 && oldDeny == 0 && newDeny == 0)
		{
			return 3;
		}
		else if (newDeny == 7 && oldDeny == 0)
		{
			if (isExe)
			{
				return 4;
			}
			else if (oldOpenMode == 0)
			{
				return 4;
			}
			else
			{
				return 1;
			}
		}
		else if (oldOpenMode == 0 && oldDeny == 0 && (newDeny == 7 || newDeny == 3))
		{
			if (isExe)
			{
				return 3;
			}
			return 4;
		}
		else if (oldDeny == 7)
		{
			if (newDeny == 0 || newDeny == 7)
			{
				return 1;
			}
			else
			{
				return 4;
			}
		}
		return 4;
	}

	/**
	 * @return whether the file name has an executable extension
	 */
	private boolean isExecuteable()
	{
		boolean bRet = false;
		String fName = getFileName().toLowerCase();
		if (fName.endsWith(".com") || fName.endsWith(".dll") || fName.endsWith(".exe") || fName.endsWith(".sym"))
		{
			bRet = true;
		}
		return bRet;
	}

	/**
	 * @return whether the file may be written
	 * @throws Exception
	 */
	public boolean checkWriteAccess() throws Exception
	{
		// Works in layers: access right 8 first, then a lock held by another session on the
		// ShareAccessor, then the repository lock through LockUtils, then the
		// read-only-while-unlocked rule. The result is stored in hasWriteAccess as well as
		// returned.
		LockUtils lockUtils = new LockUtils();
		hasWriteAccess = globalObject.checkEffectiveAccess(8L);
		if (hasWriteAccess == false)
		{
			return false;
		}
		boolean isLocked = false;
		boolean isSessionLocked = false;
		ShareAccessor myRac = getShareAccessorInstance(globalObject);
		// A lock on the ShareAccessor counts only when another session holds it.
		if (myRac != null && myRac.getIsLocked())
		{
			long sessId = ((RoiSmbSession) userConnection.getSession()).getSessionController().getSessionId();
			if (myRac.getLockedSession() != sessId)
			{
				isLocked = true;
			}
		}

		boolean lockedByUser = false;
		// check direct roi lock
		if (isLocked == false)
		{
			try
			{
				// checkLock may throw; any exception there is treated as a lock and removes write
				// access.
				lockUtils.checkLock(getSessionController(userConnection), globalObject, null);
				// Any lock state other than no lock means a user lock; a session lock is noted
				// separately because it does not make read-only files writable.
				if (globalObject.getLockState() != GlobalObjectClientBean.LOCKSTATE_NOLOCK)
				{
					lockedByUser = true;
				}
				if (globalObject.getLockState() == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION)
				{
					isSessionLocked = true;
				}
			}
			catch (Exception e)
			{
				// can always say that if there was an error then the file is locked
				isLocked = true;
				hasWriteAccess = false;
			}
		}

		// now check if file is read-only while unlocked
		if (isLocked == false)
		{
			// Reached only without a foreign lock; the handle gets access mode 2 here.
			accessMode = 2;
			boolean readOnlyUnlocked = isReadOnly();
			// A read-only-unlocked file is writable only under a user lock that is not a session
			// lock, so LOCKSTATE_LOCKEDFORSESSION keeps it read-only; all other files are
			// writable.
			if (readOnlyUnlocked == true)
			{
				if (lockedByUser && isSessionLocked == false)
				{
					hasWriteAccess = true;
				}
				else
				{
					hasWriteAccess = false;
				}
			}
			else
			{
				hasWriteAccess = true;
			}
		}
		// Write access is cleared when the lock came from a failed checkLock and the ShareAccessor
		// holds no lock.
		if ((myRac == null || myRac.getIsLocked() == false) && isLocked == true)
		{
			hasWriteAccess = false;
		}
		return hasWriteAccess;
	}

	/**
	 * @return whether the file is read-only while unlocked
	 */
	public boolean isReadOnly()
	{
		// Only content objects can be read-only while unlocked; any error gives false.
		if (globalObject instanceof ContentInterface == false)
		{
			return false;
		}
		boolean result = false;
		try
		{
			SessionController sc = getSessionController(userConnection);
			MetaDb metaDb = sc.getMetaDbInstance();
			String shareName = tree.getShareInfo().getName();
			
			// check for read only grace period
			boolean insideGracePeriod = false;
			try
			{
				// The grace period is compared with the milliseconds since creation, e.g. 60000
				// keeps a file created 30 seconds ago writable; a missing or unparsable property
				// means no grace period.
				long gracePeriod = Long
						.parseLong(metaDb
								.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/" + shareName + "/GracePeriod")[0]);
				if (((new Date()).getTime() - globalObject.getCreateDate().getTime()) < gracePeriod)
				{
					insideGracePeriod = true;
				}
			}
			catch (Exception e)
			{
			}
			if (insideGracePeriod == false)
			{
				MetaDbNameMatcherUtils mu = new MetaDbNameMatcherUtils(metaDb);
				// The name must match the share's include filter and must not match its exclude
				// filter; the exclude filter is consulted only after an include match.
				result = mu
						.nameMatches(
								globalObject.getName(),
								"MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/"
										+ shareName + "/ReadOnlyUnlockedIncludeFilter");
				if (result == true)
				{
					result = mu
							.nameNotMatches(
									globalObject.getName(),
									"MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/"
											+ shareName + "/ReadOnlyUnlockedExcludeFilter");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @throws Exception
	 */
	public void checkFileAccess() throws Exception
	{
		if (accessBean != null)
		{
			// Only an open asking for access bit 2 is checked, and it also refreshes
			// hasWriteAccess; a null accessBean passes.
			if ((accessBean.getDesiredAccess() & 2) != 0)
			{
				checkWriteAccess();
				if (readOnlyFile || hasWriteAccess == false)
				{
					throw new SmbError(1, 5);
				}
			}
		}
	}

	/**
	 * @throws Exception
	 */
	public void checkHasWriteAccess() throws Exception
	{
		// Same check as checkFileAccess, but without looking at the requested access.
		checkWriteAccess();
		if (readOnlyFile || hasWriteAccess == false)
		{
			throw new SmbError(1, 5);
		}
	}

	/**
	 * @return whether opening the file violates the share modes
	 */
	private boolean shareIsViolated()
	{
		boolean bRet = true;
		try
		{
			// Any exception from checkShareViolation counts as a violation, not only a share
			// error.
			checkShareViolation();
			// if we are here we know that the share isn't violated
			bRet = false;
		}
		catch (Exception e)
		{
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Opens the file.
	 *
	 * @param userConnection
	 *          UserConnection
	 * @param extFileAttr
	 *          int
	 * @throws Exception
	 */
	public void openFile(UserConnection userConnection, int extFileAttr, FileAccessBean accessBean, int oplockLevel, int myHandle)
			throws Exception
	{
		// Stored first, because checkFileAccess and checkShareViolation read this field.
		this.accessBean = accessBean;
		RoiTransactionHandler rth = null;
		try
		{
			// The checks run outside the transaction; a newly created file skips them once and
			// clears isNew, so later opens are checked.
			if (isNew == false)
			{
				checkFileAccess();
				// An op-lock held elsewhere is broken when this open wants access bit 2 or would
				// collide with the current share modes.
				if (accessBean != null && ((accessBean.getDesiredAccess() & 2) != 0 || shareIsViolated()))
				{
					checkOpLock(oplockLevel);
				}
				// The share check runs after any break, so it sees the state the break left
				// behind.
				checkShareViolation();
			}
			else
			{
				isNew = false;
			}
			rth = new RoiTransactionHandler();
			rth.begin();

			RoiSmbSession.isConnected(userConnection);
			GlobalObjectClientBean globalObject = getFileObject();
			if (globalObject instanceof ContentInterface)
			{
				ContentInterface contentInterf = (ContentInterface) globalObject;
				// Content objects are opened for reading on every open, including opens for
				// writing.
				contentInterf.openForRead();
			}

			// On the first open of the object in this session with a non-zero access mode,
			// leftover 0x400 and 0x800 bits are cleared, e.g. 0xC01 becomes 0x1.
			if (getAccessMode() != 0 && this.fileIsOpen() == false)
			{
				int orgFlags = globalObject.getFlags();
				if (((orgFlags & 0x400) != 0) || ((orgFlags & 0x800) != 0))
				{
					orgFlags = orgFlags & ~0x800;
					orgFlags = orgFlags & ~0x400;
					globalObject.setFlags(orgFlags);
				}
			}
			// Counted after the test above, so that test sees only the other open handles of this
			// session.
			setFileIsOpen();

			// update flags only if write access is there and not just
			// a read
			if (accessBean != null)
			{
				if ((accessBean.getDesiredAccess() & 2) != 0)
				{
					// Requested attributes replace the object's flags only when writing and only
					// for positive values other than 128; the handle's fields are then parsed
					// again from them.
					if (extFileAttr > 0 && extFileAttr != 128)
					{
						globalObject.setFlags(extFileAttr);
						RoiSmbSession sess = (RoiSmbSession) userConnection.getSession();
						boolean adminEnabled = sess.getSessionController().isAdminEnabled();
						this.parseAttributes(extFileAttr, globalObject.getSystemFlags(), userConnection, adminEnabled);
					}
				}
			}
			rth.end();
			rth = null;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Closes the file.
	 *
	 * @param userConnection
	 *          The UserConnection instance.
	 */
	public void closeFile(UserConnection userConnection, int myHandle) throws Exception
	{
		// The open count drops before the transaction starts, so it is decremented even if the
		// rest of the close fails.
		this.setFileIsClose();
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			RoiSmbSession.isConnected(userConnection);
			SessionController sc = getSessionController(userConnection);
			ShareAccessor mySac = getShareAccessorInstance(globalObject);
			if (mySac != null)
			{
				// The ShareAccessor drops this handle; it receives both shared hashes, the object
				// id, the session id and the handle number.
				mySac.close(userConnection, OpenFileHelper.randomFileHash, OpenFileHelper.allFilesHash, globalObject.getId(), sc
						.getSessionId(), this, myHandle);
			}
			if (randomFileAccessor != null)
			{
				// Written content makes cached entries of the object stale.
				if (hadWrites)
				{
					RoiCacheHelper.invalidate(getSessionController(userConnection), "" + globalObject.getId(), "RoiProtocols.SMB");
				}
				boolean setUpdateDate = true;
				int flags = globalObject.getFlags();
				// A set 0x800 means setModDate fixed the date, so no write time is stamped.
				if (((flags & 0x400) != 0) || ((flags & 0x800) != 0))
				{
					if ((flags & 0x800) != 0)
					{
						setUpdateDate = false;
					}
				}
				// The accessor is closed before the flags are cleared, using the flags read above.
				randomFileAccessor.close(OpenFileHelper.randomFileHash, OpenFileHelper.allFilesHash, globalObject.getId(), sc.getSessionId(),
						getAccessMode(), this);
				// Both marker bits are cleared; a failure here is ignored so that the close goes
				// on.
				if (((flags & 0x400) != 0) || ((flags & 0x800) != 0))
				{
					flags = flags & ~0x400;
					flags = flags & ~0x800;
					try
					{
						globalObject.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(flags));
					}
					catch (Exception e)
					{
					}
				}
				if (setUpdateDate == false)
				{
					// Writes the current modify date back so the date fixed by setModDate is kept.
					globalObject.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue
							.newAttributeValueObject(globalObject.getLastModifyDate()));
				}
				// With setUpdateDate false, the private flush keeps the date but still adjusts the
				// remembered handles after writes.
				flush(userConnection, setUpdateDate);
				this.setNoUpdateDate = false;
				// Dropped so that the next read, write or flush obtains a fresh accessor through
				// getRandomFile.
				randomFileAccessor = null;
			}
			rth.end();
			rth = null;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Flush any buffers for this file.
	 *
	 * @param userConnection
	 * @throws java.lang.Exception
	 */
	public void flush(UserConnection userConnection) throws Exception
	{
		// Unlike read and write, flush is called without a prior access, so it first obtains an
		// accessor. Each flush step is guarded: if 0x800 was set before and got cleared,
		// restoreModifyDateFlag sets it again.
		if (randomFileAccessor == null && isDirectory == false)
		{
			randomFileAccessor = getRandomFile(userConnection, getFileObject(), getAccessMode(), false, this, useCache);
		}
		if (randomFileAccessor != null)
		{
			boolean lmdFlagSet = getModifyDateFlag();
			try
			{
				DbRandomAccessFile randomFile = randomFileAccessor.getRandomFile();
				randomFile.setUseCache(useCache);
				randomFile.flush();
			}
			finally
			{
				if (lmdFlagSet == true)
				{
					restoreModifyDateFlag();
				}
			}
		}
		// Then stamps lastWriteTime and adjusts the remembered handles, again guarding the 0x800
		// bit.
		boolean lmdFlagSet = getModifyDateFlag();
		try
		{
			flush(userConnection, true);
		}
		finally
		{
			if (lmdFlagSet == true)
			{
				restoreModifyDateFlag();
			}
		}
	}

	/**
	 * @param userConnection
	 * @param setUpdateDate
	 * @throws java.lang.Exception
	 */
	private void flush(UserConnection userConnection, boolean setUpdateDate) throws Exception
	{
		// Works only after writes and when the date may change. lastWriteTime is cleared once
		// stamped, so a second flush without new writes changes nothing; errors are ignored.
		if (hadWrites && setUpdateDate)
		{
			try
			{
				if (lastWriteTime != null)
				{
					this.changeTime = lastWriteTime;
					this.writeTime = lastWriteTime;
					this.accessTime = lastWriteTime;
					globalObject.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue
							.newAttributeValueObject(writeTime));
					lastWriteTime = null;
				}
			}
			catch (Exception e)
			{
			}
		}
		// Marks the command committable even when nothing was stamped.
		userConnection.setCommitAbleCommand(true);
		RememberFileInfoBean infoBean = (RememberFileInfoBean) OpenFileHelper.allFilesHash.get(getObjectId());
		// After writes, the other handles remembered for this object have their cache cleared and
		// are adjusted to this handle's object.
		if (infoBean != null && hadWrites)
		{
			infoBean.clearCache(userConnection);
			infoBean.adjustFiles(userConnection, this, getFileObject());
		}
	}

	/**
	 * Truncates the file.
	 *
	 * @param userConnection
	 * @throws Exception
	 */
	public void empty(UserConnection userConnection) throws Exception
	{
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			RoiSmbSession.isConnected(userConnection);
			if (isDirectory == false)
			{
				// Truncates by opening and closing a transfer and then setting the content size to
				// 0; the casts fail for objects that are not content objects, which aborts the
				// transaction. Directories are left untouched.
				GlobalObjectClientBean fileObject = getFileObject();
				((ContentInterface) fileObject).openTransfer();
				((ContentInterface) fileObject).closeTransfer();
				((ContentInterface) fileObject).setContentSize(0);
				RoiCacheHelper.invalidate(getSessionController(userConnection), "" + fileObject.getId(), "RoiProtocols.SMB");
			}
			rth.end();
			rth = null;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Gibt die gültige Sessioncontroller instanz zurück.
	 *
	 * @param userConnection
	 *          UserConnection
	 * @return SessionController
	 */
	public static SessionController getSessionController(UserConnection userConnection)
	{
		// Every connection must carry a RoiSmbSession; any other session type throws
		// ClassCastException.
		RoiSmbSession roiSession = (RoiSmbSession) userConnection.getSession();
		return roiSession.getSessionController();
	}

	/**
	 * Returns the random file accessor for the session and file, creating and
	 * remembering it if needed.
	 *
	 * @return the accessor, or null on error
	 * @throws Exception
	 */
	public static RandomFileAccessor getRandomFile(UserConnection userConnection, GlobalObjectClientBean fileObject, int accessMode,
			boolean checkShareViolation, RoiSmbFile smbFile, boolean useCache) throws Exception
	{
		// Runs before the try, so its failure reaches the caller; everything else returns null on
		// error.
		RoiSmbSession.isConnected(userConnection);
		try
		{
			SessionController sc = getSessionController(userConnection);
			// One accessor per session and object, e.g. session 7 and object 42 give "7_42", which
			// cannot clash with the ShareAccessor key "42".
			String uniqueKey = "" + sc.getSessionId() + "_" + fileObject.getId();
			RandomFileAccessor fileAccessor = null;
			if (OpenFileHelper.randomFileHash.containsKey(uniqueKey))
			{
				return getRandomFileInside(uniqueKey, fileObject, accessMode, smbFile, useCache);
			}
			DbRandomAccessFile randomFile = ((ContentInterface) fileObject).getRandomAccessFile();
			randomFile.setUseCache(useCache);

			// Checked again after fetching the random file, outside any lock, so an accessor
			// registered by another thread in the meantime is reused and the freshly fetched file
			// goes unused.
			if (OpenFileHelper.randomFileHash.containsKey(uniqueKey))
			{
				return getRandomFileInside(uniqueKey, fileObject, accessMode, smbFile, useCache);
			}

			fileAccessor = new RandomFileAccessor(randomFile);

			// Opened with this handle's access mode before it is published, then recorded in
			// allFilesHash together with the handle and the random file.
			fileAccessor.open(accessMode, smbFile);
			OpenFileHelper.randomFileHash.put(uniqueKey, fileAccessor);
			RoiSmbFile.rememberFile(smbFile, smbFile.getFileObject());
			RoiSmbFile.rememberRandomAccessFile(fileObject, randomFile);
			return fileAccessor;
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * @param uniqueKey
	 * @return the already remembered accessor
	 * @throws Exception
	 */
	private static RandomFileAccessor getRandomFileInside(String uniqueKey, GlobalObjectClientBean fileObject, int accessMode,
			RoiSmbFile smbFile, boolean useCache) throws Exception
	{
		// The caller has already seen the entry. If its random file was dropped, a new one is
		// fetched and remembered, and the accessor is opened again for this handle.
		RandomFileAccessor fileAccessor = (RandomFileAccessor) OpenFileHelper.randomFileHash.get(uniqueKey);
		if (fileAccessor.getRandomFile() == null)
		{
			DbRandomAccessFile randomFile = ((ContentInterface) fileObject).getRandomAccessFile();
			randomFile.setUseCache(useCache);
			fileAccessor.setRandomFile(randomFile);
			RoiSmbFile.rememberRandomAccessFile((FileObjectClientBean) fileObject, randomFile);
		}
		fileAccessor.open(accessMode, smbFile);
		return fileAccessor;
	}

	/**
	 * Adds an instance reference for the corresponding smbFile to the correct
	 * hash.
	 *
	 * @param smbFile
	 * @param fileObject
	 */
	private static void rememberFile(SmbFile smbFile, GlobalObjectClientBean fileObject) throws Exception
	{
		// Locks allFilesHash and creates the RememberFileInfoBean for an object id on first use,
		// so concurrent callers share one bean per object.
		synchronized (OpenFileHelper.allFilesHash)
		{
			RememberFileInfoBean infoBean = null;
			if (OpenFileHelper.allFilesHash.containsKey(fileObject.getId()))
			{
				infoBean = (RememberFileInfoBean) OpenFileHelper.allFilesHash.get(fileObject.getId());
			}
			else
			{
				infoBean = new RememberFileInfoBean();
				OpenFileHelper.allFilesHash.put(fileObject.getId(), infoBean);
			}
			infoBean.addFileObject(fileObject);
			infoBean.addSmbFile(fileObject, smbFile);
		}
	}

	/**
	 * Adds a reference to the random access file of the corresponding object to
	 * the correct hash.
	 *
	 * @param fileObject
	 * @param raf
	 */
	private static void rememberRandomAccessFile(GlobalObjectClientBean fileObject, DbRandomAccessFile raf) throws Exception
	{
		// Registers only the random file, with the same create-on-first-use rule under the same
		// lock.
		synchronized (OpenFileHelper.allFilesHash)
		{
			RememberFileInfoBean infoBean = null;
			if (OpenFileHelper.allFilesHash.containsKey(fileObject.getId()))
			{
				infoBean = (RememberFileInfoBean) OpenFileHelper.allFilesHash.get(fileObject.getId());
			}
			else
			{
				infoBean = new RememberFileInfoBean();
				OpenFileHelper.allFilesHash.put(fileObject.getId(), infoBean);
			}
			infoBean.addRandomAccessFile(fileObject, raf);
		}
	}

	/**
	 * @param userConnection
	 * @param fileObject
	 * @param accessMode
	 * @param smbFile
	 * @return the share accessor, created if needed; null for directories
	 * @throws Exception
	 */
	private static synchronized ShareAccessor getShareAccessor(UserConnection userConnection, GlobalObjectClientBean fileObject,
			int accessMode, RoiSmbFile smbFile) throws Exception
	{
		// Locks both the class and randomFileHash; directories never get a ShareAccessor.
		synchronized (OpenFileHelper.randomFileHash)
		{
			if (smbFile.isDirectory())
			{
				return null;
			}
			// The key is the bare object id, so a single accessor is created on the first request
			// and shared by every handle of that object in every session.
			String uniqueKey = "" + fileObject.getId();
			if (fileObject != null)
			{
				try
				{
					ShareAccessor mySac = null;
					if (OpenFileHelper.randomFileHash.containsKey(uniqueKey))
					{
						mySac = (ShareAccessor) OpenFileHelper.randomFileHash.get(uniqueKey);
					}
					else
					{
						mySac = new ShareAccessor();
						OpenFileHelper.randomFileHash.put(uniqueKey, mySac);
					}
					return mySac;
				}
				catch (Exception e)
				{
					e.printStackTrace(System.err);
					return null;
				}
			}
			return null;
		}
	}

	/**
	 * @param fileObject
	 * @return the existing share accessor or null
	 * @throws Exception
	 */
	public static synchronized ShareAccessor getShareAccessorInstance(GlobalObjectClientBean fileObject) throws Exception
	{
		// Lookup only: it never creates an entry and returns null when none exists or the lookup
		// fails.
		synchronized (OpenFileHelper.randomFileHash)
		{
			ShareAccessor myRac = null;
			try
			{
				String uniqueKey = "" + fileObject.getId();
				if (OpenFileHelper.randomFileHash.containsKey(uniqueKey))
				{
					myRac = (ShareAccessor) OpenFileHelper.randomFileHash.get(uniqueKey);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
			}
			return myRac;
		}
	}

	/**
	 * Instancevariable fileObject wird zurückgegeben.
	 *
	 * @return GlobalObjectClientBean
	 */
	public GlobalObjectClientBean getFileObject()
	{
		return globalObject;
	}

	/**
	 * Setzt die objectId.
	 *
	 * @param objectId
	 *          Long
	 */
	public void setObjectId(Long objectId)
	{
		this.objectId = objectId;
	}

	/**
	 * Gibt die objectId zurück.
	 *
	 * @return Long
	 */
	public Long getObjectId()
	{
		return objectId;
	}

	/**
	 * Gets the size of the file.
	 *
	 * @return The fileSize value
	 */
	public long getFileSize()
	{
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			RoiSmbSession.isConnected(userConnection);
			boolean gotFileSize = false;
			try
			{
				// The size reported by a live accessor of this session takes precedence over the
				// stored size.
				SessionController sc = getSessionController(userConnection);
				String uniqueKey = "" + sc.getSessionId() + "_" + getFileObject().getId();
				RandomFileAccessor fileAccessor = (RandomFileAccessor) OpenFileHelper.randomFileHash.get(uniqueKey);
				if (fileAccessor != null)
				{
					if (fileAccessor.getRandomFile() != null)
					{
						this.fileSize = fileAccessor.getRandomFile().getFileSize();
						gotFileSize = true;
					}
				}
			}
			catch (Exception e)
			{
			}
			// A size still at -1 is fetched from the content object; any other stored value is
			// returned as is.
			if (!gotFileSize && this.fileSize == -1)
			{
				try
				{
					this.fileSize = ((ContentInterface) getFileObject()).getContentSize();
				}
				catch (Exception e)
				{
				}
			}
			rth.end();
			rth = null;
			return this.fileSize;
		}
		catch (Exception e)
		{
			// A failure outside the guarded steps, such as in begin, returns -1.
			return -1;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * @param anyFolder
	 */
	public void setAnyFolder(String anyFolder)
	{
		this.anyFolder = anyFolder;
	}

	/**
	 * Sets the size of the file.
	 *
	 * @param userConnection
	 * @param newFileLength
	 *          the new file size
	 */
	public void setLength(UserConnection userConnection, long newFileLength) throws Exception
	{
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			// Needs access right 8, as write does.
			if ((getFileObject().checkEffectiveAccess(8L) == false))
			{
				throw new SmbError();
			}
			// The accessor is fetched, resized and closed again within this call; fileSize follows
			// the new length without reading it back.
			RandomFileAccessor rafac = RoiSmbFile.getRandomFile(userConnection, getFileObject(), this.getAccessMode(), false, this,
					useCache);
			SessionController sc = getSessionController(userConnection);
			rafac.getRandomFile().setLength(newFileLength);
			rafac.close(OpenFileHelper.randomFileHash, OpenFileHelper.allFilesHash, getFileObject().getId(), sc.getSessionId(),
					getAccessMode(), this);
			RoiCacheHelper.invalidate(getSessionController(userConnection), "" + getFileObject().getId(), "RoiProtocols.SMB");
			this.fileSize = newFileLength;
			rth.end();
			rth = null;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					userConnection.setTransactionAbort(true);
					rth.abort();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Clean up cache entries
	 *
	 * @param userConnection
	 * @param rfh
	 */
	private void cleanUpCache(UserConnection userConnection, ReuseFileHandler rfh)
	{
		// Each id that the reuse handler reports as changed gets its cache entry dropped.
		int len = rfh.getChangedIds().size();
		for (int i = 0; i < len; i++)
		{
			Long id = (Long) rfh.getChangedIds().elementAt(i);
			RoiCacheHelper.invalidate(getSessionController(userConnection), "" + id, "RoiProtocols.SMB");
		}
	}

	/**
	 * Remember in SMB cache the file is open.
	 */
	private synchronized void setFileIsOpen()
	{
		// Counts open handles per object id in this session, e.g. two opens leave 2; the entry is
		// removed and put again rather than overwritten.
		GenericCache gc = getFileOpenCache();
		String key = "" + this.getObjectId().longValue();
		Long fileOpenCount = new Long(0);
		if (gc.contains(key))
		{
			fileOpenCount = (Long) gc.get(key);
		}
		fileOpenCount = new Long(fileOpenCount.longValue() + 1);
		gc.remove(key);
		gc.put(key, fileOpenCount);
	}

	/**
	 * Remember in SMB cache the file is closed.
	 */
	private synchronized void setFileIsClose()
	{
		GenericCache gc = getFileOpenCache();
		String key = "" + this.getObjectId().longValue();
		Long fileOpenCount = new Long(0);
		if (gc.contains(key))
		{
			fileOpenCount = (Long) gc.get(key);
		}
		// Clamped at 0, so an extra close, or a close without a cached entry, stores 0.
		fileOpenCount = new Long(fileOpenCount.longValue() - 1);
		if (fileOpenCount.longValue() < 0)
		{
			fileOpenCount = new Long(0);
		}
		gc.remove(key);
		gc.put(key, fileOpenCount);
	}

	/**
	 * Checks in SMB cache whether the file is open.
	 */
	private synchronized boolean fileIsOpen()
	{
		GenericCache gc = getFileOpenCache();
		String key = "" + this.getObjectId().longValue();
		Long fileOpenCount = new Long(0);
		if (gc.contains(key))
		{
			fileOpenCount = (Long) gc.get(key);
		}
		// True for any non-zero count; an object without an entry counts as closed.
		return (fileOpenCount.longValue() == 0 ? false : true);
	}

	/**
	 * @return the per-session cache of open file counts
	 */
	private GenericCache getFileOpenCache()
	{
		RoiSmbSession smbSess = (RoiSmbSession) userConnection.getSession();
		// Each session id gets its own cache, named after it, so counts never mix between
		// sessions.
		return GenericCache.getInstance("SmbFileOpenCache_" + smbSess.getSessionController().getSessionId(), Integer.MAX_VALUE, 5000, 5000);
	}

	/**
	 * @param oplockLevel
	 * @param treeId
	 * @param myHandle
	 * @return the granted op-lock level
	 * @throws Exception
	 */
	public int accuireOpLock(int oplockLevel, int treeId, int myHandle) throws Exception
	{
		boolean opLockingDisabled = false;
		try
		{
			SessionController sc = getSessionController(userConnection);
			MetaDb metaDb = sc.getMetaDbInstance();
			String shareName = tree.getShareInfo().getName();
			// Reads OpLockingDisabled for this share; a missing property or a lookup failure
			// leaves op-locking enabled, as does any value other than "true" ignoring case.
			opLockingDisabled = Boolean
					.parseBoolean(metaDb
							.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/" + shareName + "/OpLockingDisabled")[0]);
		}
		catch (Exception e)
		{
		}
		if (opLockingDisabled)
		{
			return 0;
		}

		int usedOplockLevel = 0;
		if (isDirectory() == false)
		{
			ShareAccessor mySac = getShareAccessor(userConnection, globalObject, this.getAccessMode(), this);
			// A level is granted only when it raises the current one, e.g. held 1 and requested 2
			// grants 2; an equal or lower request returns 0, and directories always get 0.
			if (mySac != null && mySac.getOplockLevel() < oplockLevel)
			{
				mySac.setOplockLevel(userConnection, oplockLevel, myHandle, treeId);
				usedOplockLevel = oplockLevel;
			}
		}
		return usedOplockLevel;
	}

	/**
	 * @param lockInfoBeans
	 * @param unLockInfoBeans
	 * @param releaseOpLock
	 * @throws Exception
	 */
	public void lockAnUnLock(LockInfoBean[] lockInfoBeans, LockInfoBean[] unLockInfoBeans, boolean releaseOpLock) throws Exception
	{
		ShareAccessor mySac = getShareAccessor(userConnection, globalObject, this.getAccessMode(), this);
		if (mySac != null)
		{
			// The op-lock is released before any lock changes.
			if (releaseOpLock)
			{
				mySac.releaseOpLock();
			}
			// All new locks are added before any unlock is applied, each with the desired access
			// of this handle's accessBean, so both arrays and accessBean must be non-null.
			int len = lockInfoBeans.length;
			for (int i = 0; i < len; i++)
			{
				mySac.addLock(lockInfoBeans[i], this.accessBean.getDesiredAccess(), userConnection);
			}

			len = unLockInfoBeans.length;
			for (int i = 0; i < len; i++)
			{
				mySac.removeLock(unLockInfoBeans[i], this.accessBean.getDesiredAccess(), userConnection);
			}
		}
	}

	/**
	 * @throws Exception
	 *
	 */
	public void flushForOplock() throws Exception
	{
		// Answers an op-lock break. With writes, the data is flushed and the accessor queued on
		// the connection; without writes, only the changed flag is set, which the wait loop in
		// breakOpLock watches for. Errors are printed and thrown again.
		ShareAccessor myRac = getShareAccessorInstance(globalObject);
		if (myRac != null)
		{
			try
			{
				if (hadWrites)
				{
					flush(userConnection);
					userConnection.addOplockQueue(myRac);
				}
				else
				{
					myRac.setOplockChanged(true);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
				throw e;
			}
		}
	}

	/**
	 * @return the updateDateTime
	 */
	public long getUpdateDateTime()
	{
		return updateDateTime;
	}

	/**
	 * @param updateDateTime
	 *          the updateDateTime to set
	 */
	public void setUpdateDateTime(long updateDateTime)
	{
		this.updateDateTime = updateDateTime;
	}

	/**
	 * Gets the ModifyDate Flag
	 *
	 * @throws Exception
	 */
	public boolean getModifyDateFlag() throws Exception
	{
		// True when the 0x800 bit that setModDate sets is present.
		return (this.getFileObject().getFlags() & 0x800) != 0;
	}

	/**
	 * Sets the ModifyDate Flag again if it is missing.
	 *
	 * @throws Exception
	 */
	public void restoreModifyDateFlag() throws Exception
	{
		// Sets 0x800 and clears 0x400 through a fresh definition, as setModDate does, but only
		// when 0x800 is missing, so a second call makes no update.
		if ((getFileObject().getFlags() & 0x800) == 0)
		{
			SuperObjectClientBeanDefinition def = this.getFileObject()
					.getNewDefinition(this.getFileObject().getSessionController());
			int flags = this.getFileObject().getFlags();
			flags = flags | 0x800;
			flags = flags & ~0x400;
			def.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(flags));
			this.getFileObject().update(def);
		}
	}
}
