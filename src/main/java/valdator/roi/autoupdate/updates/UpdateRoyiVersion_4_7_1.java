/*
 * Adds a UUID column to GLOBALOBJECT using DDL chosen by the database dialect name stored in
 * NGFSDB. It then registers the column as attribute metadata through a DATABASEOBJECT row and an
 * ATTRIBUTEOBJECT row, both keyed by one sequence id. Finally it fills every GLOBALOBJECT row with
 * ids from 0 to that id with a fresh lowercase UUID, working in windows of 50000 ids computed by
 * calcEndId. Each schema step catches its own exception and prints a message, so the update can be
 * rerun once the column and metadata already exist.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.uuid.UUIDGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

public class UpdateRoyiVersion_4_7_1 implements UpdateModuleInterface {
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		PreparedStatement pStmt;
		ResultSet rSet;
		Connection conn = dbTools.getConnection();
		pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		rSet = pStmt.executeQuery();
		// Only the first row is read, and its value picks the DDL dialect below.
		rSet.next();
		String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;
		try
		{
			// Each branch only prepares the statement, so an unknown dialect also lands in the
			// catch below and is reported like an existing column.
			if (dbName.equals("postgresql"))
			{
				pStmt = conn.prepareStatement("alter table GLOBALOBJECT add COLUMN UUID VARCHAR (40)");
			}
			else if (dbName.equals("mssql"))
			{
				pStmt = conn.prepareStatement("alter table GLOBALOBJECT add UUID NVARCHAR (40)");
			}
			else if (dbName.equals("mysql"))
			{
				pStmt = conn.prepareStatement("alter table GLOBALOBJECT add COLUMN UUID VARCHAR (40) BINARY");
			}
			else if (dbName.equals("sybase"))
			{
				pStmt = conn.prepareStatement("alter table GLOBALOBJECT add UUID VARCHAR (40) NULL");
			}
			else
			{
				throw new Exception("Unknown database type: " + dbName);
			}
			pStmt.execute();
			pStmt.close();
			pStmt = null;
		}
		catch (Exception e)
		{
			System.out.println("UUID column already exists (1)");
		}

		// id pro attributantrag erstellen
		long newId = dbTools.getSequenceId();

		// neuen datenbankeintrag erstellen
		try
		{
			long classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
			pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
			pStmt.setLong(1, newId);
			pStmt.setLong(2, classId);
			pStmt.setString(3, "UUID");
			pStmt.execute();
			pStmt.close();
			pStmt = null;
		}
		catch (Exception e)
		{
			System.out.println("UUID column already exists (3)");
			// we do not care if an exception occurs
		}

		// neues attribut einfuegen
		try
		{
			long classIdGOCB = dbTools.getClassIdFromClassName("GLOBALOBJECT");
			pStmt = conn
					.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'UUID', ?, 'STRING', 40, 0, 0, 0, 0, 1, 1, 'UUID', 0, 0, 0, 0)");
			pStmt.setLong(1, newId);
			pStmt.setLong(2, classIdGOCB);
			pStmt.execute();
			pStmt.close();
			pStmt = null;
		}
		catch (Exception e)
		{
			System.out.println("UUID column already exists (4)");
		}
		

		// bestehende attrantraege an den neuen anpassen
		long minId = 0L;
		// The backfill covers ids 0 through newId inclusive, because calcEndId makes the last
		// window end at maxId + 1.
		long maxId = newId;
		long startId = minId;
		long endId = calcEndId(startId, maxId);
		long startTime = System.currentTimeMillis();
		long loopCounter = 0L;
		UUIDGenerator uuid = new UUIDGenerator();
		// The loop ends when calcEndId returns -1, which happens once startId has reached maxId.
		while (endId != -1)
		{
			loopCounter++;
			pStmt = conn.prepareStatement("select id from globalobject where id >= ? and id < ?");
			pStmt.setLong(1, startId);
			pStmt.setLong(2, endId);
			ResultSet resultSet = pStmt.executeQuery();
			
			int amount = 0;
			while (resultSet.next())
			{
				long id = resultSet.getLong(1);
				// Each row gets its own update with a new UUID, and UPDATEDATE is set to the
				// current time in epoch milliseconds.
				PreparedStatement pStmtUpdate = conn.prepareStatement("update globalobject set uuid=?, UPDATEDATE=? where id=?");
				pStmtUpdate.setString(1, uuid.getUUID().toLowerCase());
				pStmtUpdate.setLong(2, new Date().getTime());
				pStmtUpdate.setLong(3, id);
				pStmtUpdate.execute();
				pStmtUpdate.close();
				pStmtUpdate = null;
				amount++;
			}
			
			resultSet.close();
			resultSet = null;
			pStmt.close();
			pStmt = null;
			
			System.out.println("Update UUID: (" + startId + " - " + endId + ", max=" + maxId + "), amount updated=" + amount);

			// Windows are half-open [startId, endId), so starting the next window at the old end
			// leaves no gap and no overlap.
			startId = endId;
			endId = calcEndId(startId, maxId);
		}

		System.err.println("UpdateRoyiVersion_4_7_1 successfull");
	}

	/**
	 * Example with maxId 120000: start 0 gives 50000, then 100000; then 100000 + 50000 exceeds the
	 * maximum, so 120001; then 120001 >= maxId gives -1. With maxId 0 the first call already
	 * returns -1, so no window runs.
	 */
	long calcEndId(long startId, long maxId)
	{
		long newEndId = maxId + 1L;
		if (startId >= maxId)
			newEndId = -1L;
		else if ((startId + 50000L) > maxId)
			newEndId = maxId + 1L;
		else
			newEndId = startId + 50000L;
		return newEndId;
	}

}
