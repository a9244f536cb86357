/*
 * Represents a Lucene lock as a row in INDEX_DOCUMENT_T, identified by NAME and DIRECTORY_NAME, so
 * holding the lock means the row exists. obtainLock inserts the row only if no matching row is
 * found, isLocked checks for one, and releaseLock runs the release statement for it.
 * releaseAllLocks deletes every row in the directory whose name starts with lockPrefix. The open
 * flag records whether this instance may still release its row, and each call opens its own
 * connection through ConnectionUtils.
 */
package valdator.searchengine.lucene4;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.searchengine.common.LuceneUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.lucene.store.Lock;

public class IndexDBLock extends Lock {

	private String directoryName;
	private String name;
	private DatabaseInterface dbi;
	SessionController sessionController;
	String lockPrefix;
	boolean open;

	public IndexDBLock(SessionController sessionController, String directoryName, String name, String lockPrefix) throws Exception {
		this.directoryName = directoryName;
		this.sessionController = sessionController;
		this.name = name;
		this.lockPrefix = lockPrefix;
		this.dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
		// open starts true, so releasing an instance that never called obtain still runs the
		// release statement. Only a failed obtain or an earlier release turns it off.
		this.open = true;
	}

	public boolean obtain() throws IOException {
		try {
			return obtainLock();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Returns false when a matching row already exists, when the insert changes no rows, or when
	 * any statement fails, in which case the error is logged. Only failures in getting or closing
	 * the connection propagate as SQLException.
	 */
	public boolean obtainLock() throws SQLException {
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection()) {
			boolean bRet = true;			
			try {
				try (PreparedStatement pstmt = conn.prepareStatement("select name from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?")) {
					pstmt.setString(1, name);
					pstmt.setString(2, directoryName);				
					try (ResultSet rs = pstmt.executeQuery()) {
						if (rs.next()){
							bRet = false;
						}
					}
				}

				if (bRet) {
					try (PreparedStatement pstmt = conn.prepareStatement(dbi.getIndexStatement20())) {
						// The parameters are a fresh sequence id, the lock name and the directory.
						long id = LuceneUtils.getSequenceId(sessionController);
						pstmt.setLong(1, id);
						pstmt.setString(2, name);
						pstmt.setString(3, directoryName);
						int rowCount = pstmt.executeUpdate();
						if (rowCount < 1)
							bRet = false;
						else
							bRet = true;
					}
				}
			} catch (Exception e) {
				IndexStatistic.getInstance().error("Error obtaining lock: " + name, null, e);
				bRet = false;
			}

			open = bRet;
			return bRet;
		}
	}

	public void releaseLock() throws SQLException {
		// A null name, as clearAllLocks passes, makes this a no-op.
		if (!open || name == null)
			return;

		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection()) {
			try (PreparedStatement pstmt = conn.prepareStatement(dbi.getIndexStatement21())) {
				pstmt.setString(1, name);
				pstmt.setString(2, directoryName);
				pstmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Statement errors are printed, not thrown, and the lock is still marked released.
		open = false;
	}

	public void releaseAllLocks() throws SQLException {

		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection()) {
			try (PreparedStatement pstmt = conn.prepareStatement("delete from INDEX_DOCUMENT_T where NAME like ? and DIRECTORY_NAME = ?")) {
				// This is a LIKE pattern; for example, the prefix aclock matches
				// aclock-write.lock.
				pstmt.setString(1, lockPrefix + "%");
				pstmt.setString(2, directoryName);
				pstmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isLocked() throws IOException {
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection()) {
			try (PreparedStatement pstmt = conn.prepareStatement("select name from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?")) {
				pstmt.setString(1, name);
				pstmt.setString(2, directoryName);				
				try (ResultSet rs = pstmt.executeQuery()) {
					if (rs.next()) {
						return  true;
					} else{
						return  false;	
					}
									
				}
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Deletes the row by name, unless this instance's obtain failed.
	 */
	@Override
	public void close() throws IOException {
		try {
			releaseLock();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

}
