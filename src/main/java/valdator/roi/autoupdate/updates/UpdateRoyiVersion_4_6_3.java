package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Adds a PRIMARYGROUP column to GROUPMEMBERRELATIONOBJECT using the dialect named in NGFSDB. It
 * then registers the column under one sequence id, as a DATABASEOBJECT row and an ATTRIBUTEOBJECT
 * row typed BOOLEAN, and sets PRIMARYGROUP to 0 in every existing row. There is no catch block, so
 * any exception propagates straight to the caller.
 */
public class UpdateRoyiVersion_4_6_3 implements UpdateModuleInterface {

	public UpdateRoyiVersion_4_6_3() {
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
		// Only the first NGFSDB row is read, and next() is not checked before getString.
		rSet.next();
		String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pstmt.close();
		pstmt = null;

		// The ALTER is chosen before any insert, so an unknown database type fails before this
		// update writes anything.
		if (dbName.equals("postgresql")) {
			pStmt = conn
					.prepareStatement("alter table GROUPMEMBERRELATIONOBJECT ADD COLUMN PRIMARYGROUP integer");
		} else if (dbName.equals("mssql")) {
			pStmt = conn
					.prepareStatement("alter table GROUPMEMBERRELATIONOBJECT ADD PRIMARYGROUP INT");
		} else if (dbName.equals("mysql")) {
			pStmt = conn
					.prepareStatement("alter table GROUPMEMBERRELATIONOBJECT ADD COLUMN PRIMARYGROUP INT(1)");
		} else if (dbName.equals("sybase")) {
			pStmt = conn
					.prepareStatement("alter table GROUPMEMBERRELATIONOBJECT ADD PRIMARYGROUP INT DEFAULT 0");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
		// One sequence value is used for both inserts, so ATTRIBUTEOBJECT.ID equals the
		// DATABASEOBJECT.ID for PRIMARYGROUP.
		newId = dbTools.getSequenceId();
		pStmt = conn
				.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classId);
		pStmt.setString(3, "PRIMARYGROUP");
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// Despite its name, this holds the class id of GROUPMEMBERRELATIONOBJECT, which becomes
		// the CLASS of the attribute.
		long classIdAddressData = dbTools
				.getClassIdFromClassName("GROUPMEMBERRELATIONOBJECT");
		pStmt = conn
				.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'PrimaryGroup', ?, 'BOOLEAN', 0, 0, 0, 1, 0, 1, 1, 'PRIMARYGROUP', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdAddressData);
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// Only the sybase column has DEFAULT 0; in the other dialects existing rows get NULL, so
		// this update gives every row the value 0.
		pStmt = conn.prepareStatement("update GROUPMEMBERRELATIONOBJECT set PRIMARYGROUP=0");
		pStmt.executeUpdate();
		pStmt.close();
		pStmt = null;
		
		System.err.println("UpdateRoyiVersion_4_6_3 successfull");
	}

}
