/*
 * Adds a UUID column to the internal object table and fills it, for five supported database types.
 * The dialect is read from NGFSDB, and a sequence id is reserved. If index IO_UUID_IDX is missing,
 * the code adds the column in that dialect's syntax, records it as an attribute in DATABASEOBJECT
 * and ATTRIBUTEOBJECT, adds the index and commits. Each of these steps catches its own exception
 * and only prints it, so a partly done schema does not stop the run. It then writes a lowercase
 * UUID into every row lacking one, working in id windows of 50000 and JDBC batches of up to 500
 * rows. Finally it sets the static flag that the 4.8.6 update checks.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.uuid.UUIDGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

public class UpdateRoyiVersion_4_8_4 implements UpdateModuleInterface {

	/**
	 * Static, so it only reflects a run of this update in the same JVM; it stays false if
	 * runUpdate throws before the end.
	 */
	public static boolean done = false; // UpdateRoyiVersion_4_8_6 must not be executed, if this is true

	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {

		Connection conn = dbTools.getConnection();
		PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		ResultSet rSet = pStmt.executeQuery();
		// Only the first row's first column is read; it must be one of the five dialect names
		// handled below.
		rSet.next();
		String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;

		// The same id is used as the primary key of both metadata rows inserted below and as the
		// inclusive upper bound of the fill loop.
		long newId = dbTools.getSequenceId();
		ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();

		// add uuid column to internalobject table

		startLog.writeDescToFile("Updating UUIDs of internal objects", "adding column to internalobject table");

		// The index serves as the marker that the schema part already ran; when it exists, only
		// the UUID fill below is done.
		if (!dbTools.indexExists("INTERNALOBJECT", "IO_UUID_IDX", null, dbName)) {

			try {
				if (dbName.equals("postgresql")) {
					pStmt = conn
							.prepareStatement("alter table INTERNALOBJECT add COLUMN UUID VARCHAR (40)");
				} else if (dbName.equals("mssql")) {
					pStmt = conn.prepareStatement("alter table INTERNALOBJECT add UUID NVARCHAR (40)");
				} else if (dbName.equals("mysql")) {
					pStmt = conn
							.prepareStatement("alter table INTERNALOBJECT add COLUMN UUID VARCHAR (40)");
				} else if (dbName.equals("sybase")) {
					pStmt = conn
							.prepareStatement("alter table INTERNALOBJECT add UUID VARCHAR (40) NULL");
				} else if (dbName.equals("oracle")) {
					pStmt = conn
							.prepareStatement("alter table INTERNALOBJECT add UUID VARCHAR2 (40)");
				} else {
					// This throw is caught by the handler just below, so an unknown dialect only
					// prints a message and the run continues.
					throw new Exception("Unknown database type: " + dbName);
				}
				pStmt.execute();
				pStmt.close();
				pStmt = null;
			} catch (Exception e) {
				System.out.println("UUID column already exists (1)");
			}

			try {
				// The DATABASEOBJECT row gets the ATTRIBUTEOBJECT class id, and the
				// ATTRIBUTEOBJECT row added next reuses newId as its own id.
				long classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
				pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
				pStmt.setLong(1, newId);
				pStmt.setLong(2, classId);
				pStmt.setString(3, "UUID");
				pStmt.execute();
				pStmt.close();
				pStmt = null;
			} catch (Exception e) {
				System.out.println("UUID column already exists (3)");
			}

			try {
				startLog.writeDescToFile("Updating UUIDs of internal objects", "creating UUIDs for all internalobjects");
				long classIdIOCB = dbTools.getClassIdFromClassName("INTERNALOBJECT");
				pStmt = conn.prepareStatement(
						"insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values "
								+ "(?, 'UUID', ?, 'STRING', 40, 0, 0, 0, 0, 1, 1, 'UUID', 0, 0, 0, 0)");
				pStmt.setLong(1, newId);
				pStmt.setLong(2, classIdIOCB);

				pStmt.execute();

				pStmt.close();
				pStmt = null;
			} catch (Exception e) {
				System.out.println("UUID column already exists (4)");
			}

			try {
				startLog.writeDescToFile("Updating UUIDs of internal objects", "Adding index to internalobject table...");
				System.out.println("Adding index IO_UUID_IDX...");
				boolean unique = false;
				dbTools.addIndex(conn, "internalobject", "IO_UUID_IDX", "UUID", unique, dbName, true);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("UUID column already exists (2)");
			}

			// Commits the schema changes before the long fill, then opens a fresh transaction for
			// it.
			dbTools.commitTransaction();
			dbTools.beginTransaction();
		}

		// fill uuid column in batch-loops

		long minId = 0;
		long maxId = newId;

		long startId = minId;
		// With maxId 120000 the windows are [0,50000), [50000,100000) and [100000,120001); then
		// calcEndId returns -1.
		long endId = calcEndId(startId, maxId);

		UUIDGenerator uuid = new UUIDGenerator();

		DecimalFormat df = new DecimalFormat(",##0.00");

		while (endId != -1) {

			pStmt = conn.prepareStatement("select id, uuid from internalobject where id >= ? and id < ?");
			pStmt.setLong(1, startId);
			pStmt.setLong(2, endId);
			ResultSet resultSet = pStmt.executeQuery();

			int amount = 0;

			// update with pStmt-batches

			try (PreparedStatement stmt = conn.prepareStatement("update internalobject set uuid=? where id=?")) {

				boolean hasNext = true;
				while (hasNext) {

					int loopAmount = 0;

					// Rows that already carry a non-blank UUID are skipped without counting toward
					// the 500, so one batch can read more than 500 rows.
					while (hasNext && loopAmount < 500) {
						hasNext = resultSet.next();
						if (!hasNext) {
							break;
						}

						long id = resultSet.getLong(1);
						String uuidPresent = resultSet.getString(2);

						if (uuidPresent != null && uuidPresent.trim().length() != 0) {
							continue;
						}

						stmt.setString(1, uuid.getUUID().toLowerCase());
						stmt.setLong(2, id);
						stmt.addBatch();

						amount++;
						loopAmount++;
					}

					// This guard skips the empty batch left when the last read finds no further
					// row.
					if (loopAmount > 0) {
						stmt.executeBatch();
						stmt.clearBatch();
					}
				}
			}

			resultSet.close();
			resultSet = null;
			pStmt.close();
			pStmt = null;

			// On the last window endId is maxId+1, so the value can slightly exceed 100, for
			// example 120001/120000 shows 100.00%.
			double percent = (((double) endId) / ((double) maxId)) * 100.0;
			System.out
					.println("Update InternalObject-UUID: (" + startId + " - " + endId + ", max=" + maxId + "), amount updated=" + amount);

			startLog.writeDescToFile("Updating UUIDs of internal objects",
					"" + df.format(percent) + "% (" + startId + " - " + endId + " / " + maxId + "), amount updated=" + amount);

			// Committing after each window keeps finished windows; on a rerun those rows are
			// skipped by the non-blank check.
			dbTools.commitTransaction();
			dbTools.beginTransaction();

			startId = endId;
			endId = calcEndId(startId, maxId);
		}

		done = true;
		System.err.println("UpdateRoyiVersion_4_8_4 successfull");
	}

	/**
	 * Calculates the right endId (in case of the startId is near the end)
	 * 
	 * @return returns the next endId or -1 if start-id already reached the end
	 */
	long calcEndId(long startId, long maxId) {
		// Returns maxId+1 rather than maxId, so the query's exclusive bound "id < ?" still
		// includes id maxId; with maxId 0 the first call already returns -1 and nothing is filled.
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

}
