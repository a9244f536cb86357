/*
 * Presents a read-only virtual SMB file whose bytes are generated once from the session's
 * SessionController by ObjectConnInfoHandler.generateConnInfo. init must run before read: it casts
 * the connection's session to RoiSmbSession, builds the content and fills the inherited size, time
 * and attribute fields. read serves slices of that in-memory content and write reports -1. The
 * remaining file operations do nothing, so clients cannot change the file.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.common.ObjectConnInfoHandler;
import valdator.roiprotocols.smb.service.FileAccessBean;
import valdator.roiprotocols.smb.service.LockInfoBean;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.SmbTree;
import valdator.roiprotocols.smb.service.UserConnection;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Hashtable;

public class ConnInfoSmbFile extends SmbFile {

	private UserConnection userConnection = null;

	public static int sequenceId = 0;

	public static Hashtable uniqueKeyHash = new Hashtable();

	private String fullPath = null;
	private String startFolder = null;

	private byte[] content;

	private long seekPos = 0L;
	/**
	 * Passed through to generateConnInfo to choose the format of the generated content.
	 */
	private boolean json = false;

	public ConnInfoSmbFile(String myPath, SmbTree tree, boolean json) {
		super(myPath, tree);
		fullPath = myPath;
		this.json = json;
	}

	/**
	 * Returns false instead of throwing when any step fails, for example when the session is not a
	 * RoiSmbSession. A file that never initialised keeps null content, so read would fail on it.
	 */
	public boolean init(UserConnection userConnection, String startFolder) {
		boolean status = true;

		try {
			/*
			 * Init attributes.
			 */
			this.userConnection = userConnection;
			this.startFolder = startFolder;

			/*
			 * generate content
			 */
			SessionController sessionController = ((RoiSmbSession) userConnection.getSession()).getSessionController();

			// The content is built only here, so later changes in the session show up only if init
			// runs again.
			content = ObjectConnInfoHandler.generateConnInfo(sessionController, startFolder, "smb", json);

			/*
			 * Init file.
			 */
			allocSize = 0;
			// fileSize is the byte count of the generated content, so the reported size and the
			// readable length agree.
			fileSize = content.length;
			setFileName(fullPath);
			// All four timestamps are set to the moment of init because the file has no stored
			// counterpart.
			accessTime = new Date();
			changeTime = new Date();
			createTime = new Date();
			writeTime = new Date();
			linkCount = 0;
			isDirectory = false;
			fileOffset = 0;
			accessMode = 0;
			readOnlyFile = true;
			hiddenFile = false;
			systemFile = false;
			volumeFile = false;
			archiveFile = true;

		} catch (Exception e) {
			status = false;
			e.printStackTrace(System.out);
		}

		return status;
	}

	public String getAnyFolderPath() {
		return fullPath;
	}

	public void delete(UserConnection userConnection, boolean isDirectory) throws Exception {
	}

	public void setFileAttributes(UserConnection userConnection, int attributes) throws Exception {
	}

	public void setModDate(UserConnection userConnection, Date date) throws Exception {
	}

	public void setCreateDate(UserConnection userConnection, Date date) throws Exception {
	}

	/**
	 * A fresh stream over content is made on each call, so reads are independent and may come in
	 * any order. Example: with 100 bytes of content, offset 90 and len 32 return 10 bytes, and an
	 * offset of 100 or more returns -1.
	 */
	public int read(UserConnection userConnection, long offset, byte[] buffer, int bufOffset, int len) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(content);
		/*
		 * Mark file at beginning.
		 */
		long fp = 0;
		bais.skip(seekPos);

		int read = -1;

		try {
			/*
			 * Skip to offset position.
			 */
			bais.skip(offset);

			/*
			 * read the data.
			 */
			read = bais.read(buffer, bufOffset, len);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		bais.close();

		return read;

	}

	/**
	 * Writes are refused by returning -1 rather than by throwing.
	 */
	public int write(UserConnection userConnection, long offset, byte[] buffer, int bufOffset, int len) throws Exception {
		return -1;
	}

	public void openFile(int myHandle) throws Exception {
	}

	public void openFile(UserConnection userConnection, int extFileAttr, FileAccessBean accessBean, int oplockLevel, int myHandle) throws Exception {
	}

	public void closeFile(UserConnection userConnection, int handle) throws Exception {
	}

	public void flush(UserConnection userConnection) throws Exception {
	}

	public void empty(UserConnection userConnection) throws Exception {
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
