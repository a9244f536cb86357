/*
 * Widens the INREPLAYTO column of MAILOBJECT to 255 characters, adds a new RFC822MESSAGEID column
 * and records both changes in the metadata tables. The database type read from NGFSDB selects the
 * SQL spelling for each ALTER TABLE, and an unknown type throws before any schema change. Each
 * column change comes before its metadata change, and the new column is registered as a
 * DATABASEOBJECT row and an ATTRIBUTEOBJECT row that share one id from dbTools.getSequenceId().
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_6_5 implements UpdateModuleInterface {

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
		if (dbName.equals("postgresql")) {
			// Each branch spells the same widening in its own dialect, e.g. MySQL needs MODIFY
			// where the others use ALTER.
			pStmt = conn.prepareStatement("alter table MAILOBJECT alter COLUMN INREPLAYTO TYPE VARCHAR (255)");
		} else if (dbName.equals("mssql")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT alter COLUMN INREPLAYTO NVARCHAR (255)");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT modify COLUMN INREPLAYTO VARCHAR (255) BINARY");
		} else if (dbName.equals("sybase")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT alter INREPLAYTO VARCHAR (255) NULL");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// get class id
		long classIdMail = dbTools.getClassIdFromClassName("MAILOBJECT");

		// update database object in GUI
		pStmt = conn.prepareStatement("update ATTRIBUTEOBJECT SET DATALENGTH=255 where CLASS=? AND DATABASEOBJECTNAME='INREPLAYTO'");
		pStmt.setLong(1, classIdMail);

		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// add new column to table
		if (dbName.equals("postgresql")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add COLUMN RFC822MESSAGEID VARCHAR (255)");
		} else if (dbName.equals("mssql")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add RFC822MESSAGEID NVARCHAR (255)");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add COLUMN RFC822MESSAGEID VARCHAR (255) BINARY");
		} else if (dbName.equals("sybase")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add RFC822MESSAGEID VARCHAR (255) NULL");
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
		pStmt.setString(3, "RFC822MESSAGEID");

		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// get class id
		classIdMail = dbTools.getClassIdFromClassName("MAILOBJECT");

		// add attribute object in GUI
		pStmt = conn
				.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'RFC822MessageId', ?, 'STRING', 255, 0, 0, 0, 0, 1, 1, 'RFC822MESSAGEID', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdMail);

		pStmt.execute();
		pStmt.close();
		pStmt = null;

		System.err.println("UpdateRoyiVersion_4_6_5 successfull");
	}
}
