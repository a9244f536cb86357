/*
 * Repairs duplicate UUIDs in the internal object table, but only when the 4.8.4 fill did not run
 * in this JVM. It scans rows in id windows of 50000 up to a freshly reserved sequence id. For each
 * row it looks up every row with the same UUID. If another id shares that UUID, the row gets a new
 * lowercase UUID, and the same value is written into the audit table rows that reference that id.
 * All changes are committed once, at the end. The main method is a separate timing tool run
 * against an Oracle database.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.uuid.UUIDGenerator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

public class UpdateRoyiVersion_4_8_6 implements UpdateModuleInterface {

	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {

		// only do this, if 4.8.4 was NOT executed
		if (UpdateRoyiVersion_4_8_4.done) {
			return;
		}

		Connection conn = dbTools.getConnection();

		PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		ResultSet rSet = pStmt.executeQuery();
		rSet.next();
		rSet.getString(1);
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;

		UUIDGenerator uuid = new UUIDGenerator();

		ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();

		// Cleared on the first failed audit update, so later rows do not try the audit table
		// again.
		boolean hasAudit = true;

		startLog.writeDescToFile("Updating non-unique-UUIDs of internal objects",
				"Creating new non-unique index for uuid column of internalobject-table");

		// loop all internalobjects and change uuid, if it is not unique

		long minId = 0;
		long newId = dbTools.getSequenceId();
		long maxId = newId;

		long startId = minId;
		long endId = calcEndId(startId, maxId);

		DecimalFormat df = new DecimalFormat(",##0.00");

		while (endId != -1) {

			pStmt = conn.prepareStatement("select id,uuid from internalobject where id >= ? and id < ?");
			pStmt.setLong(1, startId);
			pStmt.setLong(2, endId);
			ResultSet resultSet = pStmt.executeQuery();

			int amount = 0;

			while (resultSet.next()) {

				long id = resultSet.getLong(1);
				String uuidThis = resultSet.getString(2);

				// if this uuid is unique: skip to next record
				boolean changeIt = false;
				long time = System.currentTimeMillis();

				// A row whose uuid is null finds no match under SQL's "=" comparison, so it keeps
				// its value.
				try (PreparedStatement pStmtSelect = conn.prepareStatement("select id from internalobject where uuid=?")) {
					pStmtSelect.setString(1, uuidThis);
					try (ResultSet rSet2 = pStmtSelect.executeQuery()) {
						// Only an id different from the current row sets changeIt. If rows 7 and 9
						// share a UUID, row 7 is visited first and gets a new value. When row 9 is
						// reached, its UUID is no longer shared, so it keeps it.
						while (rSet2.next()) {
							Long otherId = rSet2.getLong(1);
							if (otherId.equals(id)) {
								continue;
							}
							changeIt = true;
							break;
						}
					}
				}

				if (changeIt) {

					// Restarting the timer here makes the logged milliseconds cover only the
					// update and audit writes, not the duplicate lookup.
					time = System.currentTimeMillis();
					String newUuid = uuid.getUUID().toLowerCase();

					try (PreparedStatement pStmtUpdate = conn.prepareStatement("update internalobject set uuid=? where id=?")) {
						pStmtUpdate.setString(1, newUuid);
						pStmtUpdate.setLong(2, id);
						pStmtUpdate.execute();

						amount++;
					}

					// also update audit, if it exists

					if (hasAudit) {
						try {
							try (PreparedStatement pStmtUpdate = conn
									.prepareStatement("update agorumcoreaudit set objectUuid=? where referenceobject=?")) {
								pStmtUpdate.setString(1, newUuid);
								pStmtUpdate.setLong(2, id);
								pStmtUpdate.execute();
							}

						} catch (Exception e) {
							// audit table not available: skip it from now on
							hasAudit = false;
						}
					}

					startLog.writeDescToFile("Updating non-unique-UUIDs of internal objects",
							"update: " + uuidThis + ", " + (System.currentTimeMillis() - time) + " ms");
				}
			}

			resultSet.close();
			resultSet = null;
			pStmt.close();
			pStmt = null;

			double percent = (((double) endId) / ((double) maxId)) * 100.0;

			System.out.println("Update non-unique-InternalObject-UUID: (" + startId + " - " + endId + ", max=" + maxId
					+ "), amount updated=" + amount);

			startLog.writeDescToFile("Updating non-unique-UUIDs of internal objects",
					"" + df.format(percent) + "% (" + startId + " - " + endId + " / " + maxId + "), amount updated=" + amount);

			startId = endId;
			endId = calcEndId(startId, maxId);
		}

		startLog.writeDescToFile("Updating non-unique-UUIDs of internal objects", "Dropping uuid-index of internalobject-table");

		// Unlike 4.8.4, there is no commit per window, so every change from all windows is
		// committed in this single step.
		dbTools.commitTransaction();
		dbTools.beginTransaction();

		System.err.println("UpdateRoyiVersion_4_8_6 successfull");

	}

	/**
	 * Same window logic as in 4.8.4: windows of 50000, a last exclusive end of maxId+1 and -1 once
	 * startId reaches maxId.
	 */
	long calcEndId(long startId, long maxId) {
		long newEndId = maxId + 1;
		if (startId >= maxId) {
			newEndId = -1;
		} else {
			if (startId + 50000 > maxId) {
				newEndId = maxId + 1;
			} else {
				newEndId = startId + 50000;
			}
		}
		return newEndId;
	}

	/**
	 * Connects to the host named by system property db.host (default localhost), port 1521,
	 * service orcl. It prints the indexes of INTERNALOBJECT, switches the session to linguistic
	 * comparison and times UUID lookups on a test table.
	 */
	public static void main(String[] args) {
		try {

			Class.forName("oracle.jdbc.OracleDriver").newInstance();
			try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@//" + System.getProperty("db.host", "localhost") + ":1521/orcl",
					"agorumcore", "PASSWORD_PLACEHOLDER")) {
				System.out.println("connected");

				// list the indexes of the internalobject table
				try (PreparedStatement pStmtSelect = conn
						.prepareStatement("select index_name from all_indexes where table_name='INTERNALOBJECT'")) {
					try (ResultSet rSet2 = pStmtSelect.executeQuery()) {
						while (rSet2.next()) {
							String name = rSet2.getString(1);
							System.out.println("Index: " + name);
						}
					}
				}

				// compare strings linguistically in this session
				String sql = "alter session set NLS_COMP='LINGUISTIC'";
				try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
					pstmt.execute();
				}

				// Runs the measurement twice, so the second pass can be compared with the first.
				for (int i = 0; i < 2; i++) {

					System.out.println("--");
					try (PreparedStatement pStmt = conn.prepareStatement("select id,uuid from INTERNALOBJECT_test1")) {
						ResultSet resultSet = pStmt.executeQuery();
						int count = 0;
						String uuidThis = null;
						while (resultSet.next()) {

							count++;
							// The break occurs when count reaches 11, so only 10 rows are timed
							// per pass.
							if (count > 10) {
								break;
							}

							long id = resultSet.getLong(1);
							uuidThis = resultSet.getString(2);

							long time = System.currentTimeMillis();

							try (PreparedStatement pStmtSelect = conn.prepareStatement(
									"select a.id from INTERNALOBJECT_test1 a where a.UUID=?")) {
								pStmtSelect.setString(1, uuidThis);
								try (ResultSet rSet2 = pStmtSelect.executeQuery()) {
									// Reads only until an id other than the current row appears;
									// only the elapsed time is printed.
									while (rSet2.next()) {
										Long otherId = rSet2.getLong(1);
										if (!otherId.equals(id)) {
											break;
										}
									}
								}
							}

							System.out.println("Time select (select a.id from INTERNALOBJECT_test1 a where a.UUID='"
									+ uuidThis + "';): " + (System.currentTimeMillis() - time));
						}
					}
				}
			}
			System.out.println("finished");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
