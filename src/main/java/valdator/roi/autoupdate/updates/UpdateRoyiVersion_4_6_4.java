/*
 * Adds three optional string columns to MAILOBJECT and registers each in the metadata tables:
 * PRIORITY and SENSITIVITY as VARCHAR(32), DISPOSITIONNOTIFICATIONTO as VARCHAR(255). Each column
 * runs the same three steps before the next starts: a dialect-specific ALTER TABLE, a
 * DATABASEOBJECT row, then an ATTRIBUTEOBJECT row sharing its id. The dialect comes from the first
 * NGFSDB row. There is no catch block, so a failing step leaves earlier columns added and
 * propagates to the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_6_4 implements UpdateModuleInterface {

	public UpdateRoyiVersion_4_6_4() {
		super();
	}

	/**
	 * @throws Exception
	 * 
	 */
	public void runUpdate(DatabaseTools dbTools, String deployPath)
			throws Exception {
		Connection conn = dbTools.getConnection();
		PreparedStatement pStmt;
		long classId = -1;
		long newId = -1;

		PreparedStatement pstmt = conn
				.prepareStatement("select NGFSDBNAME from NGFSDB");
		ResultSet rSet = pstmt.executeQuery();
		// The result of next() is ignored; an empty NGFSDB makes getString fail with no current
		// row.
		rSet.next();
		String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pstmt.close();
		pstmt = null;

		// Per dialect: mssql uses NVARCHAR, mysql adds BINARY, sybase states NULL explicitly, and
		// postgresql and mysql use the COLUMN keyword.
		if (dbName.equals("postgresql")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add COLUMN PRIORITY VARCHAR (32)");
		} else if (dbName.equals("mssql")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add PRIORITY NVARCHAR (32)");
		} else if (dbName.equals("mysql")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add COLUMN PRIORITY VARCHAR (32) BINARY");
		} else if (dbName.equals("sybase")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add PRIORITY VARCHAR (32) NULL");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
		// getSequenceId is called once per attribute, and its value is reused as the id of both
		// metadata rows for that attribute.
		newId = dbTools.getSequenceId();
		pStmt = conn
				.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classId);
		pStmt.setString(3, "PRIORITY");
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		long classIdMail = dbTools.getClassIdFromClassName("MAILOBJECT");
		// DATALENGTH 32 matches the VARCHAR(32) width, and REQUIRED is 0 because the column allows
		// NULL.
		pStmt = conn
				.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'Priority', ?, 'STRING', 32, 0, 0, 0, 0, 1, 1, 'PRIORITY', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdMail);
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// The dialect choice repeats the PRIORITY branch, with only the column name changed.
		if (dbName.equals("postgresql")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add COLUMN SENSITIVITY VARCHAR (32)");
		} else if (dbName.equals("mssql")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add SENSITIVITY NVARCHAR (32)");
		} else if (dbName.equals("mysql")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add COLUMN SENSITIVITY VARCHAR (32) BINARY");
		} else if (dbName.equals("sybase")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add SENSITIVITY VARCHAR (32) NULL");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// The class ids are looked up again for each attribute rather than reused from the
		// PRIORITY step.
		classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
		newId = dbTools.getSequenceId();
		pStmt = conn
				.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classId);
		pStmt.setString(3, "SENSITIVITY");
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		classIdMail = dbTools.getClassIdFromClassName("MAILOBJECT");
		// Same shape as the PRIORITY attribute: STRING, length 32, not required.
		pStmt = conn
				.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'Sensitivity', ?, 'STRING', 32, 0, 0, 0, 0, 1, 1, 'SENSITIVITY', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdMail);
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// The widest column: 255 characters in every dialect.
		if (dbName.equals("postgresql")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add COLUMN DISPOSITIONNOTIFICATIONTO VARCHAR (255)");
		} else if (dbName.equals("mssql")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add DISPOSITIONNOTIFICATIONTO NVARCHAR (255)");
		} else if (dbName.equals("mysql")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add COLUMN DISPOSITIONNOTIFICATIONTO VARCHAR (255) BINARY");
		} else if (dbName.equals("sybase")) {
			pStmt = conn
					.prepareStatement("alter table MAILOBJECT add DISPOSITIONNOTIFICATIONTO VARCHAR (255) NULL");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
		newId = dbTools.getSequenceId();
		pStmt = conn
				.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classId);
		pStmt.setString(3, "DISPOSITIONNOTIFICATIONTO");
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		classIdMail = dbTools.getClassIdFromClassName("MAILOBJECT");
		pStmt = conn
				.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?,'DispositionNotificationTo', ?, 'STRING', 255, 0, 0, 0, 0, 1, 1, 'DISPOSITIONNOTIFICATIONTO', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdMail);
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		
		// Reached only if all three columns and their six metadata rows were written without an
		// exception.
		System.err.println("UpdateRoyiVersion_4_6_4 successfull");
	}
}
