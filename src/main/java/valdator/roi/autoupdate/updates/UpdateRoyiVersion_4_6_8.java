/*
 * Adds an integer DELETED column with default 0 to MAILOBJECT and registers it in the metadata
 * tables as a BOOLEAN attribute of the MAILOBJECT class. The database type read from NGFSDB
 * selects the ALTER TABLE spelling, and an unknown type throws before any change. The metadata
 * step writes a DATABASEOBJECT row and an ATTRIBUTEOBJECT row that share one id from
 * dbTools.getSequenceId().
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_6_8 implements UpdateModuleInterface {

	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception {

		final Connection conn = dbTools.getConnection();

		// find database type
		PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		ResultSet rSet = pStmt.executeQuery();
		rSet.next();
		final String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;

		// add new column to table
		if (dbName.equals("postgresql")) {
			// MySQL declares the column as INT (1) while the other dialects use a plain integer
			// type; every branch gives it a default of 0.
			pStmt = conn.prepareStatement("alter table MAILOBJECT add COLUMN DELETED INTEGER DEFAULT 0");
		} else if (dbName.equals("mssql")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add DELETED INT DEFAULT 0");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add COLUMN DELETED INT (1) DEFAULT 0");
		} else if (dbName.equals("sybase")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add DELETED INTEGER DEFAULT 0");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// get class id
		long classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");

		// get new id
		long newId = dbTools.getSequenceId();

		// add database object in GUI
		pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classId);
		pStmt.setString(3, "DELETED");

		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// get class id
		final long classIdMail = dbTools.getClassIdFromClassName("MAILOBJECT");

		// add attribute object in GUI
		pStmt = conn
				.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'Deleted', ?, 'BOOLEAN', 0, 0, 0, 0, 0, 1, 1, 'DELETED', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdMail);

		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.err.println("UpdateRoyiVersion_4_6_8 successfull");
	}
}
