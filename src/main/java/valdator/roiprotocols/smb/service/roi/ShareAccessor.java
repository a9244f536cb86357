/*
 * Tracks the shared open state of one SMB file across all its handles: a count of open handles,
 * the share and access mode of the first open, byte-range lock sections, and who holds the oplock.
 * open and close are meant to be paired, and both run under the lockSections monitor. The first
 * open loads the standard lock ranges and may queue a session lock through the caller's session.
 * The last close clears all state, drops the file from the given tables and deletes it if it was
 * marked. addLock and removeLock maintain the byte ranges, and a nested timer task can delete the
 * file later unless a new open cancels it.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.Log;
import valdator.roi.common.utils.MetaDbNameMatcherUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.smb.service.LockInfoBean;
import valdator.roiprotocols.smb.service.SmbError;
import valdator.roiprotocols.smb.service.UserConnection;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class ShareAccessor {
	/**
	 * Number of opens not yet matched by a close; the open that finds it at 0 sets up the shared
	 * state, and the close that brings it to 0 or below tears it down.
	 */
	private int instanceCount = 0;
	private int oplockLevel = 0;
	private int sharedAccess = 0;
	private int desiredAccess = 0;
	private long sessionId = 0L;
	/**
	 * Besides holding the byte ranges, this list is the monitor that open and close synchronize
	 * on.
	 */
	protected ArrayList<LockInfoBean> lockSections = new ArrayList<LockInfoBean>();
	/**
	 * Built once from the meta db and shared by every instance; the same bean objects are appended
	 * to each instance's lockSections.
	 */
	public static ArrayList<LockInfoBean> defaultLockings = null;
	/**
	 * hasBeenLocked is never cleared by close, while isLocked is reset when the last handle
	 * closes.
	 */
	protected boolean hasBeenLocked = false;
	protected boolean isLocked = false;
	private long lockedSession = 0;
	private boolean deleteAfterClose = false;

	/**
	 * Oplock owner identity; -1 (or null for the connection) means no oplock is held.
	 */
	private int oplockSessionKey = -1;
	private int lockSessionKey = -1;
	private UserConnection oplockUserConnection = null;
	private int oplockHandle = -1;
	private int oplockTreeId = -1;
	private boolean oplockBreak = false;
	/**
	 * Handle that owns the session lock; only a close of this handle from the same session key
	 * queues the unlock.
	 */
	private int lockHandle = -1;
	private boolean oplockChanged = false;
	/**
	 * Starts true, so a close before any open changes nothing.
	 */
	private boolean fileClosed = true;
	private boolean oplockDisabled = false;

	private Timer deleteTimer = null;
	/**
	 * Guards deleteTimer between open and the timer task's own cancellation.
	 */
	private Object deleteSync = new Object();

	public ShareAccessor() {
		// instanceCounter is incremented here and decremented in finalize, so it counts objects
		// not yet finalized.
		instanceCounter++;
	}

	public static long instanceCounter = 0;

	@Override
	public void finalize() throws Throwable {
		instanceCounter--;
	}

	/**
	 * Every close decrements the open count and may give up the oplock or the session lock held by
	 * this handle. Exceptions during the final teardown are printed, not thrown; ht is keyed by
	 * the decimal string of id.
	 */
	public void close(final UserConnection userConnection, final Hashtable ht,
			Hashtable allFilesHash, final Long id, final Long sessId,
			final RoiSmbFile smbFile, int handle) {
		synchronized (lockSections) {
			if (!fileClosed) {
				instanceCount--;
				// The oplock is released only when this exact handle holds it and the caller's
				// session key matches; closing any other handle leaves it in place.
				if (oplockHandle != -1 && oplockHandle == handle) {
					if (oplockSessionKey == userConnection.getSessionKey()) {
						resetOpLock();
					}
				}
				// Any pending deferred lock is withdrawn and an unlock is queued instead, so the
				// session releases the lock later.
				if (lockHandle != -1 && lockHandle == handle) {
					if (lockSessionKey == userConnection.getSessionKey()) {
						RoiSmbSession sess = (RoiSmbSession) userConnection
								.getSession();
						sess.removeDeferredLock(smbFile.getFileObject());
						sess.addDeferredUnLock(smbFile.getFileObject());
						lockHandle = -1;
					}
				}
				if (instanceCount <= 0) {
					fileClosed = true;
					try {
						RoiSmbSession sess = (RoiSmbSession) userConnection
								.getSession();

						sess.removeDeferredLock(smbFile.getFileObject());
						this.oplockSessionKey = -1;
						lockSessionKey = -1;
						this.oplockUserConnection = null;
						this.oplockHandle = -1;
						this.lockHandle = -1;
						this.oplockTreeId = -1;
						this.oplockDisabled = false;
						this.oplockLevel = 0;
						this.lockSections.clear();
						this.sharedAccess = 0;
						this.desiredAccess = 0;
						this.sessionId = 0;
						this.isLocked = false;
						this.oplockBreak = false;
						// The connection's oplock queue receives this accessor only after its
						// oplock fields have been cleared.
						userConnection.addOplockQueue(this);
						// Both branches remove the table entry and the remembered-file record;
						// only a file marked deleteAfterClose is then deleted.
						if (deleteAfterClose) {
							ht.remove("" + id);
							RememberFileInfoBean.removeRememberedFile(id,
									allFilesHash, smbFile.getFileObject());
							smbFile.delete(userConnection, false);

						} else {
							ht.remove("" + id);
							RememberFileInfoBean.removeRememberedFile(id,
									allFilesHash, smbFile.getFileObject());
						}
					} catch (Exception e) {
						e.printStackTrace(System.err);
					}
				}
			}
		}
	}

	/**
	 * Only the first open records the mode, the session and the locks; each later open just
	 * increments the count at the end.
	 */
	public void open(UserConnection userConnection, int accessMode,
			RoiSmbFile smbFile, int sharedAccess, int handle, long sessionId) {
		synchronized (lockSections) {
			fileClosed = false;
			synchronized (deleteSync) {
				// A reopen cancels any pending timed delete, so a file remembered for deletion
				// survives.
				if (deleteTimer != null) {
					deleteTimer.cancel();
					deleteTimer = null;
					System.out
							.println("DeleteRemember: Revoke file, remembered for deletion: "
									+ handle + ", " + smbFile.getObjectId());
				}
			}
			if (instanceCount == 0) {
				this.sharedAccess = sharedAccess;
				this.desiredAccess = accessMode;
				this.sessionId = sessionId;
				addStandardLocks(userConnection, this.lockSections);
				SessionController sessionController = RoiSmbFile
						.getSessionController(userConnection);

				// session lock settings come from the meta db; on any failure the lock stays enabled
				boolean makeSessionLock = true;
				try {
					MetaDb metaDb = sessionController.getMetaDbInstance();

					String useSessLock = metaDb.getSimplePropertyValue(
									"MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/lockingsettings/UseSessionLock")[0];
					// Boolean parsing yields true only for "true" in any letter case; any other
					// text disables the session lock. A missing value array throws, which leaves
					// the lock enabled.
					makeSessionLock = new Boolean(useSessLock).booleanValue();

					if (makeSessionLock) {
						MetaDbNameMatcherUtils mu = new MetaDbNameMatcherUtils(
								metaDb);
						makeSessionLock = mu
								.nameMatches(
										smbFile.getFileName(),
										"MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/lockingsettings/DoLockObjectNames");
					}

					// Read-only files never get a session lock.
					if (makeSessionLock && smbFile.isReadOnly())
						makeSessionLock = false;

				} catch (Throwable t) {
				}

				if (makeSessionLock) {
					// Lock when the access mode has bit 2 or the share mode lacks bit 2, and the
					// access mode has bit 1 or 2. For example, access 1 with share 0 gives
					// (false||true)&&true = lock; access 1 with share 3 gives no lock; access 0
					// never locks.
					boolean doTheLock = (((accessMode & 2) != 0) || (sharedAccess & 2) == 0)
							&& ((accessMode & 3) != 0);

					boolean doTheLock2 = (smbFile.getAccessMode() == 2)
							|| (smbFile.getAccessMode() == 1);

					boolean alreadyLocked = false;
					try {
						if (doTheLock) {

							// Any lock state other than no-lock counts as already locked.
							alreadyLocked = (smbFile.getFileObject()
									.getLockState() == GlobalObjectClientBean.LOCKSTATE_NOLOCK) ? false
									: true;
							if (alreadyLocked && doTheLock2) {
								RoiSmbSession sess = (RoiSmbSession) userConnection
										.getSession();
								long sessId = sess.getSessionController()
										.getSessionId();
								// If this session already holds a session lock on the object, it
								// is adopted: the queued unlock is cancelled and this handle
								// becomes the lock owner if none is set. The state is then read
								// again.
								if (smbFile.getFileObject().getLockState() == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION
										&& smbFile.getFileObject()
												.getLockedForSession() == sessId) {

									sess.removeDeferredUnLock(smbFile
											.getFileObject());
									this.hasBeenLocked = true;
									this.lockedSession = sessId;
									lockSessionKey = userConnection
											.getSessionKey();
									this.isLocked = true;
									if (lockHandle == -1)
										lockHandle = handle;
									alreadyLocked = (smbFile.getFileObject()
											.getLockState() == GlobalObjectClientBean.LOCKSTATE_NOLOCK) ? false
											: true;
								}
							}
						}
					} catch (Exception e) {
					}
					try {
						// A new lock is queued only if none exists yet, the file's own mode is 1
						// or 2, and no handle owns the lock; the lock itself is applied later
						// through the session.
						if (doTheLock && !alreadyLocked
								&& (doTheLock2 && lockHandle == -1)) {
							this.isLocked = true;
							RoiSmbSession sess = (RoiSmbSession) userConnection
									.getSession();
							sess.removeDeferredUnLock(smbFile.getFileObject());
							sess.addDeferredLock(smbFile.getFileObject());
							this.hasBeenLocked = true;

							long sessId = ((RoiSmbSession) userConnection
									.getSession()).getSessionController()
									.getSessionId();
							this.lockedSession = sessId;
							lockSessionKey = userConnection.getSessionKey();
							lockHandle = handle;
						}
					} catch (Exception e) {
						Log.log(Log.Severity.WARNING,
								"sessionlocking not possible");
					}
				}
			}

			instanceCount++;
		}
	}

	/**
	 * The first call parses "offset,length" entries such as "0,10" (offset 0, length 10) into
	 * standard locks bound to that caller's connection. The list is non-null even after a failure
	 * or a malformed entry, so a partial list is never rebuilt.
	 */
	private static synchronized void addStandardLocks(
			UserConnection userConnection, ArrayList lockSections) {
		if (defaultLockings == null) {
			defaultLockings = new ArrayList<LockInfoBean>();
			try {
				SessionController sessionController = RoiSmbFile
						.getSessionController(userConnection);

				MetaDb metaDb = sessionController.getMetaDbInstance();

				String[] dLockings = metaDb
						.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/lockingsettings/WindowsDefaultLockings");

				if (dLockings != null) {
					int len = dLockings.length;
					String d = null;
					String sOffset, sLen;
					StringTokenizer stt;

					int i;
					for (i = 0; i < len; i++) {
						d = dLockings[i];
						stt = new StringTokenizer(d, ",");
						sOffset = (String) stt.nextElement();
						sLen = (String) stt.nextElement();
						LockInfoBean lib = getLockInfoBean(Long
								.parseLong(sOffset), Long.parseLong(sLen),
								userConnection);
						lib.setStandardLock(true);
						defaultLockings.add(lib);
					}
				}

			} catch (Throwable t) {
				t.printStackTrace(System.err);
			}
		}

		int len = defaultLockings.size();
		int i;
		for (i = 0; i < len; i++)
			lockSections.add(defaultLockings.get(i));
	}

	/**
	 * Builds a non-large-file lock bean for the given range.
	 */
	private static LockInfoBean getLockInfoBean(long offset, long len,
			UserConnection userConnection) {
		LockInfoBean lib = new LockInfoBean();
		lib.setFileLength(len);
		lib.setFileOffset(offset);
		lib.setUserConnection(userConnection);
		lib.setLargeFile(false);
		return lib;
	}

	public int getSharedAccess() {
		return sharedAccess;
	}

	public int getInstanceCount() {
		return instanceCount;
	}

	public int getOplockLevel() {
		return oplockLevel;
	}

	/**
	 * Records the oplock owner; close later matches the handle and session key against these
	 * values.
	 */
	public void setOplockLevel(UserConnection userConnection, int oplockLevel,
			int handle, int treeId) {
		this.oplockSessionKey = userConnection.getSessionKey();
		this.oplockUserConnection = userConnection;
		this.oplockHandle = handle;
		this.oplockTreeId = treeId;
		this.oplockLevel = oplockLevel;

	}

	public int getOplockHandle() {
		return oplockHandle;
	}

	public int getOplockSessionKey() {
		return oplockSessionKey;
	}

	public UserConnection getOplockUserConnection() {
		return oplockUserConnection;
	}

	/**
	 * Ignored unless desiredAccess has bit 2. Ranges use inclusive ends. Existing 0..9 (offset 0,
	 * length 10) against a new range at offset 5, length 10 (5..14) overlaps, so SmbError(1,33) is
	 * thrown; offset 10 is accepted. Standard locks are skipped when the new lock is a large-file
	 * lock.
	 */
	public void addLock(LockInfoBean lockInfoBean, int desiredAccess,
			UserConnection userConnection) throws Exception {
		if ((desiredAccess & 2) == 0)
			return;
		int len = lockSections.size();
		int i;
		boolean isCorrectSection = true;
		for (i = 0; i < len; i++) {
			LockInfoBean liBean = null;
			if (lockSections.size() > i) {
				liBean = lockSections.get(i);
				if (!liBean.isStandardLock() || !lockInfoBean.isLargeFile()) {
					long exStart = liBean.getFileOffset();
					long exEnd = liBean.getFileOffset()
							+ liBean.getFileLength() - 1;
					long newStart = lockInfoBean.getFileOffset();
					long newEnd = lockInfoBean.getFileOffset()
							+ lockInfoBean.getFileLength() - 1;

					if ((newEnd >= exStart) && (exEnd >= newStart)) {
						isCorrectSection = false;
						break;
					}
				}
			}
		}
		if (isCorrectSection)
			lockSections.add(lockInfoBean);
		else
			throw new SmbError(1, 33);

	}

	/**
	 * Removes every section lying entirely inside the given range; partly overlapping sections
	 * stay. The clone is iterated while c tracks the index in the live list. For sections [0..9,
	 * 20..29] and range 0..29, both removals happen at c=0.
	 */
	public void removeLock(LockInfoBean lockInfoBean, int desiredAccess,
			UserConnection userConnection) throws Exception {
		if ((desiredAccess & 2) == 0)
			return;
		int len = lockSections.size();
		ArrayList lockSectionsClone = (ArrayList) lockSections.clone();
		int i;
		int c = 0;
		for (i = 0; i < len; i++) {

			LockInfoBean liBean = (LockInfoBean) lockSectionsClone.get(i);
			long exStart = liBean.getFileOffset();
			long exEnd = liBean.getFileOffset() + liBean.getFileLength() - 1;
			long newStart = lockInfoBean.getFileOffset();
			long newEnd = lockInfoBean.getFileOffset()
					+ lockInfoBean.getFileLength() - 1;

			if ((newStart <= exStart) && (exEnd <= newEnd)) {
				lockSections.remove(c);
				c--;
			}
			c++;
		}
	}

	public long getSessionId() {
		return sessionId;
	}

	public int getDesiredAccess() {
		return desiredAccess;
	}

	public boolean getIsLocked() {
		return isLocked;
	}

	public long getLockedSession() {
		return lockedSession;
	}

	public int getOplockTreeId() {
		return oplockTreeId;
	}

	public boolean getDeleteAfterClose() {
		return deleteAfterClose;
	}

	public void setDeleteAfterClose(boolean deleteAfterClose) {
		this.deleteAfterClose = deleteAfterClose;
	}

	public boolean isOplockBreak() {
		return oplockBreak;
	}

	public void setOplockBreak(boolean b) {
		oplockBreak = b;
	}

	public void setOplockChanged(boolean b) {
		oplockChanged = b;
	}

	public boolean isOplockChanged() {
		return oplockChanged;
	}

	/**
	 * Clears the owner fields but leaves the oplockBreak and oplockChanged flags untouched.
	 */
	public void resetOpLock() {
		this.oplockSessionKey = -1;
		this.oplockUserConnection = null;
		this.oplockHandle = -1;
		this.oplockLevel = 0;
		this.oplockTreeId = -1;
		this.oplockDisabled = false;
	}

	/**
	 * Only flags the break; the owner fields stay until resetOpLock.
	 */
	public void releaseOpLock() {
		oplockBreak = true;
	}

	public boolean isOplockDisabled() {
		return oplockDisabled;
	}

	public void setOplockDisabled(boolean oplockDisabled) {
		this.oplockDisabled = oplockDisabled;
	}

	/**
	 * Holds what close would need to delete the file later; run performs the same table removal
	 * and delete as the deleteAfterClose path.
	 */
	private class DeleteTimerTask extends TimerTask {
		Long id;
		Hashtable ht;
		Hashtable allFilesHash;
		RoiSmbFile smbF;
		UserConnection userConnection;

		public DeleteTimerTask(UserConnection userConnection, Long id,
				Hashtable ht, Hashtable allFilesHash, RoiSmbFile smbFile) {
			super();
			this.id = id;
			this.ht = ht;
			this.allFilesHash = allFilesHash;
			this.smbF = smbFile;
			this.userConnection = userConnection;
		}

		@Override
		public void run() {
			try {
				// Clearing the timer under deleteSync first means a concurrent open finds nothing
				// to cancel.
				synchronized (deleteSync) {
					deleteTimer.cancel();
					deleteTimer = null;
				}
				System.out
						.println("DeleteRemember: delete through timer: "
								+ smbF.getObjectId());
				ht.remove("" + id);
				RememberFileInfoBean.removeRememberedFile(id, allFilesHash,
						smbF.getFileObject());
				smbF.delete(userConnection, false);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}

	}
}
