/*
 * Creates the database-backed locks for one directory, prefixing each lock name with the factory's
 * lock prefix and a hyphen. makeLock returns a wrapper that builds its IndexDBLock lazily on the
 * first obtain. clearLock and clearAllLocks use short-lived IndexDBLock instances to remove one
 * lock row, or all rows with the prefix.
 */
package valdator.searchengine.lucene4;

import valdator.roi.ejb.common.SessionController;

import java.io.IOException;

import org.apache.lucene.store.Lock;
import org.apache.lucene.store.LockFactory;

/**
 * LockFactory for DB Locks
 */
public class IndexDBLockFactory extends LockFactory {

	private SessionController sessionController;
	private String directoryName;

	public IndexDBLockFactory(SessionController sessionController, String directoryName) {
		this.directoryName = directoryName;
		this.sessionController = sessionController;
		// With this prefix, a Lucene name such as write.lock becomes aclock-write.lock.
		setLockPrefix("aclock");
	}

	public void clearLock(String name) throws IOException {

		final String buf = getLockPrefix() + "-" + name;
		try {
			// The close that follows is a no-op, because releaseLock has already cleared open.
			try (IndexDBLock dbLock = new IndexDBLock(sessionController, directoryName, buf, getLockPrefix())) {
				dbLock.releaseLock();
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public void clearAllLocks() throws IOException {
		try {
			// The null name makes the closing releaseLock return at once, so only the prefix-wide
			// delete runs.
			try (IndexDBLock dbLock = new IndexDBLock(sessionController, directoryName, null, getLockPrefix())) {
				dbLock.releaseAllLocks();
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public Lock makeLock(String name) {
		final String buf = getLockPrefix() + "-" + name;
		return new Lock() {

			IndexDBLock dbLock;

			private void init(){
				if (dbLock == null){
					try {
						dbLock = new IndexDBLock(sessionController, directoryName, buf, getLockPrefix());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			public boolean obtain() throws IOException {
                try {
                	init();
					return dbLock.obtain();
				} catch (Exception e) {
					throw new IOException(e);
				}
            }

			@Override
			public void close() throws IOException {
				if (dbLock != null) {
					dbLock.close();
				}
			}

			@Override
			public boolean isLocked() throws IOException {
				if (dbLock != null) {
					return dbLock.isLocked();
				}

				// Before the first obtain there is no IndexDBLock, so this throws.
				throw new IOException("No lock open");
			}

			@Override
			public String toString() {
				return "Lock@" + buf;
			}
		};
	}

}
