/*
 * Maps an SMB file onto a java.io.File on the local disk. init copies the file's length,
 * modification time, directory flag and writability into the inherited fields. read, write and
 * empty open a RandomAccessFile lazily on first use and keep it in randomFile until closeFile
 * releases it, so one handle spans many calls. Directories never get a RandomAccessFile, so their
 * reads return -1.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.roiprotocols.smb.service.FileAccessBean;
import valdator.roiprotocols.smb.service.LockInfoBean;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.SmbTree;
import valdator.roiprotocols.smb.service.UserConnection;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Hashtable;

public class FileSmbFile extends SmbFile {

	private UserConnection userConnection = null;

	private File fileObject = null;

	public static int sequenceId = 0;

	public static Hashtable uniqueKeyHash = new Hashtable();

	/**
	 * Null until the first read, write or empty, and null again after closeFile; the next access
	 * reopens it.
	 */
	public RandomAccessFile randomFile = null;

	public FileSmbFile(String myPath, SmbTree tree) {
		super(myPath, tree);
	}

	/**
	 * Must run before any other call, since the other methods use fileObject. The modification
	 * time also stands in for the access, change and creation times.
	 */
	public void init(UserConnection userConnection, File fileObject) {
		this.fileObject = fileObject;
		this.userConnection = userConnection;

		allocSize = 0;
		fileSize = fileObject.length();
		setFileName(fileObject.getName());
		accessTime = new Date(fileObject.lastModified());
		changeTime = new Date(fileObject.lastModified());
		createTime = new Date(fileObject.lastModified());
		writeTime = new Date(fileObject.lastModified());
		linkCount = 0;
		isDirectory = fileObject.isDirectory();
		fileOffset = 0;
		accessMode = 2;
		// readOnlyFile reflects File.canWrite at init time and is not refreshed later.
		readOnlyFile = !fileObject.canWrite();
		hiddenFile = false;
		systemFile = false;
		volumeFile = false;
		archiveFile = true;
	}

	public String getAnyFolderPath() {
		return fileObject.getAbsolutePath().substring(10);
	}

	public void delete(UserConnection userConnection, boolean isDirectory) throws Exception {
		fileObject.delete();
	}

	public void setFileAttributes(UserConnection userConnection, int attributes) throws Exception {

	}

	public void setModDate(UserConnection userConnection, Date date) throws Exception {
		// Applies the date in milliseconds, so date must not be null.
		fileObject.setLastModified(date.getTime());
	}

	public void setCreateDate(UserConnection userConnection, Date date) throws Exception {
	}

	public int read(UserConnection userConnection, long offset, byte[] buffer, int bufOffset, int len) throws Exception {
		/*
		 * Mark file at beginning.
		 */
		long fp = 0;

		if (randomFile == null) {
			// A first read on a writable file opens it read-write, so later writes reuse the same
			// handle.
			if (isDirectory == false) randomFile = new RandomAccessFile(fileObject, fileObject.canWrite() ? "rw" : "r");
		}
		int read = -1;
		try {
			if (randomFile != null) {
				randomFile.seek(offset);
				// Returns -1 at end of file and for directories. It also returns -1 when the seek
				// or read throws, because the exception is only printed.
				read = randomFile.read(buffer, bufOffset, len);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		return read;

	}

	public int write(UserConnection userConnection, long offset, byte[] buffer, int bufOffset, int len) throws Exception {
		if (randomFile == null) {
			if (isDirectory == false) randomFile = new RandomAccessFile(fileObject, "rw");
		}
		if (randomFile != null) {
			// In append-only mode a non-empty file is always written at its end: with a length of
			// 100 and an offset of 20, the data goes to position 100. An empty file keeps the
			// given offset.
			if (appendOnly) {
				long fileLength = randomFile.length();
				if (fileLength > 0) offset = fileLength;
			}
			randomFile.seek(offset);
			if (buffer != null) randomFile.write(buffer, bufOffset, len);
			// fileSize is refreshed after each write so that later size queries see the growth.
			fileSize = randomFile.length();
		}
		return len;
	}

	public void openFile(int myHandle) throws Exception {
	}

	public void openFile(UserConnection userConnection, int extFileAttr, FileAccessBean accessBean, int oplockLevel, int myHandle) throws Exception {
	}

	public void closeFile(UserConnection userConnection, int myHandle) throws Exception {
		if (randomFile != null) {
			// Closing and clearing the handle lets the next read or write reopen the file,
			// possibly in a different mode.
			randomFile.close();
			randomFile = null;
		}
	}

	public void flush(UserConnection userConnection) throws Exception {
		if (randomFile != null) {
		}
	}

	public void empty(UserConnection userConnection) throws Exception {
		if (randomFile == null) {
			if (isDirectory == false) randomFile = new RandomAccessFile(fileObject, "rw");
		}
		if (randomFile != null) {
			// Truncates the file to zero bytes, but fileSize is not changed here.
			randomFile.setLength(0);
		}

	}

	public void setLength(UserConnection userConnection, long newFileLength) throws Exception {
	}

	public int accuireOpLock(int oplockLevel, int treeId, int myHandle) throws Exception {
		return 0;
	}

	public void lockAnUnLock(LockInfoBean[] lockInfoBeans, LockInfoBean[] unLockInfoBeans, boolean releaseOpLock) throws Exception {

	}

	public void deleteRemember(UserConnection userConnection, boolean isDirectory) throws Exception {
	}

	public void unDeleteRemember(UserConnection userConnection, boolean isDirectory) throws Exception {
	}

	public void flushForOplock() throws Exception {
	}

}
