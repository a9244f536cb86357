/*
 * Adds an integer flag column DIRECT, with default 0, to folderdeleterelationobject and registers
 * it as a settable, updateable BOOLEAN attribute of FOLDERDELETERELATIONOBJECT. After the
 * dialect-specific ALTER TABLE, one sequence id is allocated and inserted twice. It goes into
 * DATABASEOBJECT, named "Direct" with the ATTRIBUTEOBJECT class id, and into ATTRIBUTEOBJECT,
 * which ties the two rows together. execute uses the connection field set at the start of
 * runUpdate.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Adding new attribute Direct in folderdeleterelationobject, for this it needs
 * to create an new ID in databaseObject and object Attribute dataTyp Boolean,
 * setable and updateable
 * 
 */
public class UpdateRoyiVersion_4_9_8 implements UpdateModuleInterface {

	private Connection connection;

	@Override
	public void runUpdate(DatabaseTools dbTools, String deploymentPath) throws Exception {

		// Das DatenbankType festlegen
		String dtbTp = dbTools.getDatabaseName();
		connection = dbTools.getConnection();
		// An unknown database name throws before the id is drawn or any metadata row is written.
		switch (dtbTp) {
		case "mysql":
			execute("ALTER TABLE folderdeleterelationobject ADD DIRECT INT(1) DEFAULT 0");
			break;
		case "postgresql":
			execute("ALTER TABLE folderdeleterelationobject ADD DIRECT INTEGER DEFAULT 0");
			break;
		case "mssql":
			execute("ALTER TABLE folderdeleterelationobject ADD DIRECT INT DEFAULT 0");
			break;
		case "oracle":
			execute("ALTER TABLE folderdeleterelationobject ADD DIRECT NUMBER(1, 0) DEFAULT 0");
			break;
		case "sybase":
			execute("ALTER TABLE folderdeleterelationobject ADD DIRECT INTEGER DEFAULT 0");
			break;
		default:
			throw new Exception("Unknown database: " + dtbTp);
		}

		// Adding new ID
		long newId = dbTools.getSequenceId();
		try (PreparedStatement pStmt = connection
				.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)")) {
			pStmt.setLong(1, newId);
			// The class id lookups run while the statement is already open; if one fails,
			// try-with-resources closes the statement before execute is reached.
			pStmt.setLong(2, dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT"));
			pStmt.setString(3, "Direct");
			pStmt.execute();
		}

		// Adding attribute for FOLDERDELETERELATIONOBJECT
		try (PreparedStatement pStmt = connection.prepareStatement(
				"insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'Direct', ?, 'BOOLEAN', 0, 0, 0, 0, 0, 1, 1, 'DIRECT', 0, 0, 0, 0)")) {
			pStmt.setLong(1, newId);
			pStmt.setLong(2, dbTools.getClassIdFromClassName("FOLDERDELETERELATIONOBJECT"));
			pStmt.execute();
		}
	}

	/**
	 * Returns PreparedStatement.execute's flag, which is true only for a result set; the DDL
	 * callers ignore it.
	 */
	private boolean execute(String statement) throws SQLException {
		try (PreparedStatement pStmt = connection.prepareStatement(statement)) {
			return pStmt.execute();
		}
	}
}
