/*
 * Seeds the audit table with one "init" entry for each existing object, then runs the 1.0.0 and
 * 1.0.1 audit updates in that order. runUpdate creates the audit table from the bundled table
 * definitions and dump if it is missing. It then walks object ids in windows of up to 50,000, from
 * just past the highest audited object up to a freshly reserved sequence id, collecting
 * globalobject rows and internalobject/relationobject pairs. Each collected object gets an audit
 * row and a matching internalobject row, with synthetic action dates and commit ids. Each window
 * is committed on its own, and getObject lookups share one named cache that is invalidated at the
 * end.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.cache.GenericCache;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.string.StringUtils;
import valdator.commons.uuid.UUIDGenerator;
import valdator.dbconverter.driver.ConnectionBean;
import valdator.dbconverter.driver.DBDriver;
import valdator.dbconverter.driver.DumpConnectionBean;
import valdator.dbconverter.driver.SqlConnectionBean;
import valdator.dbconverter.tools.MigrateDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UpdateAgorumcoreauditVersion_NewVersion implements UpdateModuleInterface {
	/**
	 * Number of ids still unused in the block reserved by getNextSequenceId; together with
	 * currentSequenceId it is the only state that method keeps between calls.
	 */
	private long sequenceIdAmount = 0;
	private long currentSequenceId = 0;

	/**
	 * Set before any step can fail, so it is true even if the update later throws.
	 */
	public static boolean			initialUpdateRan		= false;

	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		Connection conn = dbTools.getConnection();

		ValdatorCoreStartDescLogger log = new ValdatorCoreStartDescLogger();
		log.writeDescToFile("Create valdator core audit objects", "preparing...");

		initialUpdateRan = true;

		// Name der Datenbank
		PreparedStatement ps = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		ResultSet rs = ps.executeQuery();
		// The first row's name is used both for the table-existence check and to choose the
		// destination driver for the migration.
		rs.next();
		String dbName = rs.getString(1);
		rs.close();
		rs = null;
		ps.close();
		ps = null;

		MigrateDb mdb = new MigrateDb(null);

		long commitId = 1;
		long totalAmount = 0;

		String baseDir = deployPath + "/roi.ear/autoupdate/xml/agorumcoreaudit_version_newversion/database/";

		boolean isThere = dbTools.tableExists("agorumcoreaudit", dbName);
		// The table is only created from the dump when it is absent; an existing table is kept and
		// filled from where it stopped.
		if (!isThere) {
			System.out.println("Creating Audit Table");
			log.writeDescToFile("Create valdator core audit objects", "creating tables...");
			mdb.loadTableDefinitions(baseDir + "tabledefs");
			DBDriver dbSrc = mdb.getDbDriver("dump", baseDir + "dump");
			DBDriver dbDst = mdb.getDbDriver(dbName, null);
			ConnectionBean srcConn = new DumpConnectionBean();
			ConnectionBean dstConn = new SqlConnectionBean(conn);
			mdb.setDropTableIfExists(false);
			System.out.println("Migrating....");
			if (!mdb.migrate(srcConn, dstConn, dbSrc, dbDst, null, null, false)) {
				throw new Exception("Error while creating agorumcoreaudit tables");
			}
		} else {
			System.out.println("Audit Table is already there");
		}

		DecimalFormat df = new DecimalFormat(",##0.00");

		System.out.println("Filling audit table with all objects");

		// letzte ID bestimmen
		long startId = 0;
		// The first call reserves a new block of sequence ids; its first id becomes the
		// exclusive-ish upper bound of the scanned object id range, and the rest of the block
		// feeds the audit row ids.
		long maxId = getNextSequenceId(dbTools);

		long maxGoId = 0;
		ps = conn.prepareStatement("select max(id) from globalobject");
		try {
			ResultSet maxGoIdResultSet = ps.executeQuery();
			try {
				if (maxGoIdResultSet.next()) {
					maxGoId = maxGoIdResultSet.getLong(1);
				}
			} finally {
				if (maxGoIdResultSet != null)
					maxGoIdResultSet.close();
			}
		} finally {
			if (ps != null)
				ps.close();
		}

		long maxIoId = 0;
		ps = conn.prepareStatement("select max(id) from internalobject");
		try {
			ResultSet maxIoIdResultSet = ps.executeQuery();
			try {
				if (maxIoIdResultSet.next()) {
					maxIoId = maxIoIdResultSet.getLong(1);
				}
			} finally {
				if (maxIoIdResultSet != null)
					maxIoIdResultSet.close();
			}
		} finally {
			if (ps != null)
				ps.close();
		}

		// The larger of the two maxima sizes the time offset computed below.
		long maxObjId = (maxGoId > maxIoId ? maxGoId : maxIoId);

		long actionDateGoal = System.currentTimeMillis();
		// Startzeit für ActionDate wählen, die entsprechend vor allen Objekten liegt
		long startTime = actionDateGoal - maxObjId - (((maxObjId/1000) * 1000 * 60 * 60)) - (1000l * 60 * 60 * 24); // 1 Stunde Zeitabstand pro 1000 Objekte

		// größte ReferenceObject feststellen
		ps = conn.prepareStatement("select max(referenceobject) from agorumcoreaudit");
		try {
			ResultSet minIdResultSet = ps.executeQuery();
			try {
				if (minIdResultSet.next()) {
					// On an empty table max() is SQL NULL, which getLong returns as 0, so the scan
					// starts at id 1.
					startId = minIdResultSet.getLong(1) + 1;
				}
			} finally {
				if (minIdResultSet != null)
					minIdResultSet.close();
			}
		} finally {
			if (ps != null)
				ps.close();
		}

		long count = 0;
		ps = conn.prepareStatement("select count(*) from agorumcoreaudit");
		try {
			ResultSet countResultSet = ps.executeQuery();
			try {
				if (countResultSet.next()) {
					count = countResultSet.getLong(1);
				}
			} finally {
				if (countResultSet != null)
					countResultSet.close();
			}
		} finally {
			if (ps != null)
				ps.close();
		}

		// bereits vorhandene Einträge -> dort weitermachen
		if (count > 0) {
			// When entries already exist, the computed startTime and the initial commitId are
			// replaced so new entries continue right after the latest action date and commit id.
			ps = conn.prepareStatement("select max(actiondate), max(commitid) from agorumcoreaudit");
			try {
				ResultSet maxDateResultSet = ps.executeQuery();
				try {
					if (maxDateResultSet.next()) {
						startTime = maxDateResultSet.getLong(1) + 1;
						commitId = maxDateResultSet.getLong(2) + 1;
					}
				} finally {
					if (maxDateResultSet != null)
						maxDateResultSet.close();
				}
			} finally {
				if (ps != null)
					ps.close();
			}
		}

		System.out.println("Starting actionDate at: " + new Date(startTime) + ", commitId at: " + commitId);

		long classIdAudit = -1;
		ps = conn.prepareStatement("select id from classobject where UNIQUENAME='AGORUMCOREAUDIT'");
		try {
			ResultSet classNameResultSet = ps.executeQuery();
			try {
				if (classNameResultSet.next()) {
					classIdAudit = classNameResultSet.getLong(1);
				}
			} finally {
				if (classNameResultSet != null)
					classNameResultSet.close();
			}
		} finally {
			if (ps != null)
				ps.close();
		}
		// Every inserted audit row also gets an internalobject row of this class, so the update
		// cannot proceed without it.
		if (classIdAudit <= 0) {
			throw new Exception("ValdatorCoreAudit-ClassId not found!!");
		}

		// calcEndId returns the exclusive end of the next window, or −1 when nothing is left.
		long endId = calcEndId(startId, maxId);

		UUIDGenerator ug = new UUIDGenerator();

		String sql;
		log.writeDescToFile("Create valdator core audit objects", "preparing filling of audit tables with globalobjects...");
		while (endId != -1) {
			List<AuditUpdateBean> uList = new ArrayList<>();

			// Each window covers the half-open range [startId, endId).
			sql = "select a.id, a.lastmodifier, a.createdate, a.uuid, a.classid, a.name from globalobject a where a.id >= ? and a.id < ? order by a.id";
			ps = conn.prepareStatement(sql);
			try {
				// Kopie der IDs aus globalobject erstellen
				ps.setLong(1, startId);
				ps.setLong(2, endId);
				ResultSet globalObjectResultSet = ps.executeQuery();
				try {
					while (globalObjectResultSet.next()) {
						long id = globalObjectResultSet.getLong(1);
						long userId = globalObjectResultSet.getLong(2);
						long actionDate = globalObjectResultSet.getLong(3);
						String uuid = globalObjectResultSet.getString(4);
						long classId = globalObjectResultSet.getLong(5);
						String name = globalObjectResultSet.getString(6);

						// Benutzer-UUID bestimmen
						String userUuid = (String) getObject(conn, "String", "uuid", "globalobject", userId);
						// Every classid must resolve to a non-null JNDINAMEEJB; otherwise
						// toUpperCase throws and the update aborts.
						String className = ((String) getObject(conn, "String", "JNDINAMEEJB", "classobject", classId)).toUpperCase();

						// Every seeded entry uses action 1.
						int action = 1;

						AuditUpdateBean aub = new AuditUpdateBean();
						aub.id = id;
						aub.uuid = uuid;
						aub.actionDate = actionDate;
						aub.userUuid = userUuid;
						aub.userId = userId;
						aub.className = className;
						aub.name = name;
						aub.action = action;

						uList.add(aub);
					}
				} finally {
					if (globalObjectResultSet != null)
						globalObjectResultSet.close();
				}
			} finally {
				if (ps != null)
					ps.close();
			}

			// Kopie der IDs aus internalobject+relationobject erstellen
			sql = "select a.id, a.creator, a.createdate, a.uuid, a.classid, b.name, b.leftobject, b.rightobject from internalobject a, relationobject b where a.id = b.id and a.id >= ? and a.id < ? order by a.id";

			ps = conn.prepareStatement(sql);
			try {
				ps.setLong(1, startId);
				ps.setLong(2, endId);
				ResultSet internalObjectResultSet = ps.executeQuery();
				try {
					while (internalObjectResultSet.next()) {
						long id = internalObjectResultSet.getLong(1);
						long userId = internalObjectResultSet.getLong(2);
						long actionDate = internalObjectResultSet.getLong(3);
						String uuid = internalObjectResultSet.getString(4);
						long classId = internalObjectResultSet.getLong(5);
						String name = internalObjectResultSet.getString(6);
						long leftId = internalObjectResultSet.getLong(7);
						long rightId = internalObjectResultSet.getLong(8);

						// Benutzer-UUID bestimmen
						String userUuid = (String) getObject(conn, "String", "uuid", "globalobject", userId);
						String className = ((String) getObject(conn, "String", "JNDINAMEEJB", "classobject", classId)).toUpperCase();

						int action = 1;

						String leftUuid = (String) getObject(conn, "String", "uuid", "globalobject", leftId);
						String rightUuid = (String) getObject(conn, "String", "uuid", "globalobject", rightId);

						// Relations whose left or right object has no globalobject uuid are
						// skipped and get no audit entry.
						if (leftUuid != null && rightUuid != null) {
							AuditUpdateBean aub = new AuditUpdateBean();
							aub.id = id;
							aub.uuid = uuid;
							aub.userId = userId;
							aub.actionDate = actionDate;
							aub.userUuid = userUuid;
							aub.className = className;
							aub.name = name;
							aub.action = action;
							aub.leftObjectUuid = leftUuid;
							aub.rightObjectUuid = rightUuid;

							uList.add(aub);
						}

					}
				} finally {
					if (internalObjectResultSet != null)
						internalObjectResultSet.close();
				}
			} finally {
				if (ps != null)
					ps.close();
			}

			// Counts entries inserted in this window only; totalAmount keeps counting across
			// windows.
			long amount = 0;

			// Objekte in Audit-Table schreiben

			// Objekte sortieren
			Collections.sort(uList);

			StringUtils su = new StringUtils();

			// Entries from both queries were sorted together above using AuditUpdateBean's own
			// ordering before being inserted.
			int uListSize = uList.size();
			for (AuditUpdateBean aub : uList) {
				boolean commitHead = false;
				// Every seeded entry is marked as head.
				boolean isHead = true;

				// The last entry of a window, or every 1000th entry of this run, closes a commit.
				// Example: with totalAmount = 999, (999 + 1) % 1000 == 0, so this entry is a
				// commit head and the action date jumps one hour first.
				if (amount >= (uListSize - 1)) {
					commitHead = true;
				} else if ((totalAmount + 1) % 1000 == 0) {
					commitHead = true;
					startTime += (1 * 60 * 60 * 1000); // 1h ActionDate-Intervall
				}

				// One new id serves both the audit row and its internalobject row.
				long newId = getNextSequenceId(dbTools);
				sql = "insert into agorumcoreaudit (id, commitid, referenceobject, objectuuid, actiondate, useruuid,"
						+ " objectclassname, objectname, action, isHead, leftobjectuuid, rightobjectuuid, info, iscommithead) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				ps = conn.prepareStatement(sql);
				try {
					// Objekt-Instanz in audit-Table eintragen
					if (aub.uuid == null || aub.uuid.trim().length() == 0) {
						throw new Exception("Uuid is missing on object: " + aub.id);
					}

					// Namen auf in ISO-8859-15 darstellbare, dateinamentaugliche Zeichen bereinigen
					String name = new String(aub.name.getBytes("ISO-8859-15"), "ISO-8859-15");
					name = su.strReplaceToFilename(name);

					// If cleaning changed the name, the source globalobject is renamed to
					// "<id>_<cleaned name>" (for example 42 and "Report" give "42_Report"), while
					// the audit row stores the cleaned name without the prefix.
					if (!name.equals(aub.name)) {
						System.out.println("Name has changed (fixing it, has wrong characters in name): " + aub.name + " > " + name + ", id=" + aub.id);
						aub.name = name;
						// update globalobject - im eigentlichen Objekte, nicht erst beim auditieren
						PreparedStatement preparedStatement = conn.prepareStatement("update globalobject set name=? where id=?");
						try {
							String dummyName = aub.id + "_" + name;
							// Truncated so the prefixed name stays within 255 characters.
							if (dummyName.length() > 255)
								dummyName = dummyName.substring(0, 255);
							preparedStatement.setString(1, dummyName);
							preparedStatement.setLong(2, aub.id);
							preparedStatement.execute();
						} finally {
							if (preparedStatement != null)
								preparedStatement.close();
						}
					}

					ps.setLong(1, newId);
					ps.setLong(2, commitId);
					ps.setLong(3, aub.id);
					ps.setString(4, aub.uuid);
					// The audit action date is the running synthetic startTime, not the object's
					// create date.
					ps.setLong(5, startTime);
					ps.setString(6, aub.userUuid);
					ps.setString(7, aub.className);
					ps.setString(8, name);
					ps.setInt(9, aub.action);
					ps.setInt(10, isHead ? 1 : 0);
					ps.setString(11, aub.leftObjectUuid);
					ps.setString(12, aub.rightObjectUuid);
					// "init" marks entries produced by this seeding run.
					ps.setString(13, "init");

					ps.setInt(14, commitHead ? 1 : 0);

					try {
						ps.execute();
					} catch (Exception ex) {
						// On failure the name is also shown as UTF-8 bytes decoded as ISO-8859-15
						// for diagnosis, and the original exception is rethrown.
						String name2 = new String(aub.name.getBytes("UTF-8"), "ISO-8859-15");
						System.err.println("Error inserting into audit: " + aub.id + ", " + aub.name + ", " + name2 + ", " + name);
						throw ex;
					}
				} finally {
					if (ps != null)
						ps.close();
				}

				// Each audit row is mirrored in internalobject under the same id, with the audit
				// class, the object's user as creator, the current time and a fresh lowercase
				// uuid.
				sql = "insert into internalobject (id, classid, creator, createdate, UUID) values (?, ?, ?, ?, ?)";
				ps = conn.prepareStatement(sql);
				try {
					ps.setLong(1, newId);
					ps.setLong(2, classIdAudit); // ClassObject ist immer ValdatorCoreAudit
					ps.setLong(3, aub.userId);
					ps.setLong(4, new Date().getTime());

					ps.setString(5, ug.getUUID().toLowerCase());
					ps.execute();
				} finally {
					if (ps != null)
						ps.close();
				}

				// Adding one millisecond per entry keeps action dates strictly increasing within
				// and across commits.
				startTime += 1;

				// Entries after a commit head start a new commit id.
				if (commitHead) {
					commitId++;
					commitHead = false;
				}

				amount++;
				totalAmount++;
			}

			// Progress is endId relative to maxId. Example: with maxId 120000 the first window (1
			// to 50001) shows 41.68%, and the last window ends at maxId + 1.
			double percent = (((double) endId) / ((double) maxId) * 100);
			// Committing each window on its own means a rerun resumes after the last committed
			// window through max(referenceobject).
			dbTools.commitTransaction();
			dbTools.beginTransaction();

			System.out.println("Put objects into audit-table: " + df.format(percent) + "% (" + startId + " - " + endId + ", max=" + maxId
					+ "), amount created=" + amount + ", current actionDate: " + new Date(startTime));
			log.writeDescToFile("Filling valdator core audit table", df.format(percent) + "% (" + startId + " - " + endId + ", max=" + maxId
					+ "), amount created=" + amount);
			// Windows are contiguous: the next one starts at this window's exclusive end.
			startId = endId;
			endId = calcEndId(startId, maxId);
		}

		// alles OK -> Caches invalidieren
		GenericCache gc = getCache();
		// Clears the uuid and class-name lookups cached by getObject during the run.
		gc.invalidateCache();

		System.err.println("UpdateAgorumcoreauditVersion_NewVersion successful");

		// The versioned updates run afterwards on the same dbTools and deploy path.
		UpdateAgorumcoreauditVersion_1_0_0 upd100 = new UpdateAgorumcoreauditVersion_1_0_0();
		upd100.runUpdate(dbTools, deployPath);

		UpdateAgorumcoreauditVersion_1_0_1 upd101 = new UpdateAgorumcoreauditVersion_1_0_1();
		upd101.runUpdate(dbTools, deployPath);
	}

	private GenericCache getCache() {
		// The same cache name is used on each call, so all getObject lookups in this run share one
		// cache.
		GenericCache gc = GenericCache.getInstance("ValdatorCoreAuditUpdate", 100000, 10000, 600000);
		return gc;
	}

	// liest das Objekt in einem bestimmten Attribut
	private Object getObject(Connection conn, String dataType, String attribute, String table, long id) throws Exception {
		// Values are cached under "attribute_table_id". On a miss the single column is read; a
		// missing row, a null value or a data type other than string or long yields null, which is
		// not cached, so such lookups query again each time.
		GenericCache gc = getCache();
		String key = attribute + "_" + table + "_" + id;

		Object oRet = gc.get(key);
		if (oRet == null) {
			String sql = "select " + attribute + " from " + table + " where id = ?";
			PreparedStatement pStmt = conn.prepareStatement(sql);
			try {
				pStmt.setLong(1, id);
				ResultSet rsSelect = pStmt.executeQuery();
				try {
					if (rsSelect.next()) {
						if (dataType.equalsIgnoreCase("string")) {
							oRet = rsSelect.getString(1);
						} else if (dataType.equalsIgnoreCase("long")) {
							oRet = rsSelect.getLong(1);
						}
					}
				} finally {
					if (rsSelect != null)
						rsSelect.close();
				}
			} finally {
				if (pStmt != null)
					pStmt.close();
			}

			if (oRet != null) {
				gc.put(key, oRet);
			}
		}

		return oRet;
	}

	// Bestimmung der letzten ID bei denen noch nicht auditiert wurde, wählt den Bereich in 50.000er Schritten
	long calcEndId(long startId, long maxId) {
		// Example with maxId 120000: startId 1 gives 50001, then 100001, then 150001 exceeds maxId
		// so 120001, then startId 120001 ≥ maxId gives −1.
		long endId = maxId + 1;
		if (startId >= (maxId)) {
			endId = -1;
		} else if (startId + 50000 > maxId) {
			endId = maxId + 1;
		} else {
			endId = startId + 50000;
		}

		return endId;
	}

	private long getNextSequenceId(DatabaseTools dbTools) throws Exception {
		// When the block is exhausted, 1000 ids are requested and the returned value is treated as
		// the first of them, leaving 999; later calls step through the rest. Example: a returned
		// 5000 yields 5000, 5001, … 5999 before a new block is fetched.
		if (sequenceIdAmount <= 0) {
			final long amount = 1000;
			currentSequenceId = dbTools.getSequenceId(amount);
			// Verbrauch der 'currentSequenceId' selber rechnen
			sequenceIdAmount = (amount - 1);
		} else {
			currentSequenceId++;
			sequenceIdAmount--;
		}

		return currentSequenceId;
	}
}
