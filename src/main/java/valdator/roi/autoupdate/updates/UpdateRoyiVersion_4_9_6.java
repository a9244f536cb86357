/*
 * Adds an integer flag column ADMINSAFFECTED, with default 0, to accesscontrollistobject and
 * registers it in the metadata tables as a settable, updateable BOOLEAN attribute of
 * ACCESSCONTROLLISTOBJECT. runUpdate first issues the dialect-specific ALTER TABLE through
 * execute, which relies on the connection field set at the start of runUpdate. It then allocates
 * one sequence id and writes that id into both DATABASEOBJECT and ATTRIBUTEOBJECT, so the two rows
 * share it.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Adding new attribute ADMINSAFFECTED in accesscontrollistobject, for this it
 * needs to create an new ID in databaseObject and object Attribute dataTyp
 * Boolean, setable and updateable
 * 
 */
public class UpdateRoyiVersion_4_9_6 implements UpdateModuleInterface {

	private Connection connection;

	@Override
	public void runUpdate(DatabaseTools dbTools, String deploymentPath) throws Exception {

		// Das DatenbankType festlegen
		String dtbTp = dbTools.getDatabaseName();
		connection = dbTools.getConnection();
		// The dialect is picked by the name DatabaseTools reports; an unrecognised name throws
		// before any metadata row is inserted, so nothing is registered for a column that was
		// never added.
		switch (dtbTp) {
		case "mysql":
			execute("ALTER TABLE accesscontrollistobject ADD ADMINSAFFECTED INT(1) DEFAULT 0");
			break;
		case "postgresql":
			execute("ALTER TABLE accesscontrollistobject ADD ADMINSAFFECTED INTEGER DEFAULT 0");
			break;
		case "mssql":
			execute("ALTER TABLE accesscontrollistobject ADD ADMINSAFFECTED INT DEFAULT 0");
			break;
		case "oracle":
			execute("ALTER TABLE accesscontrollistobject ADD ADMINSAFFECTED NUMBER(1, 0) DEFAULT 0");
			break;
		case "sybase":
			execute("ALTER TABLE accesscontrollistobject ADD ADMINSAFFECTED INTEGER DEFAULT 0");
			break;
		default:
			throw new Exception("Unknown database: " + dtbTp);
		}

		// Adding new ID
		long classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
		// The same id becomes the DATABASEOBJECT row's ID here and ATTRIBUTEOBJECT.ID below, which
		// is what links the two rows.
		long newId = dbTools.getSequenceId();
		try (PreparedStatement pStmt = connection
				.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)")) {
			pStmt.setLong(1, newId);
			pStmt.setLong(2, classId);
			pStmt.setString(3, "ADMINSAFFECTED");
			pStmt.execute();
		}

		// Adding attribute for ACCESSCONTROLLISTOBJECT
		long aclClassId = dbTools.getClassIdFromClassName("ACCESSCONTROLLISTOBJECT");
		try (PreparedStatement pStmt = connection.prepareStatement(
				"insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'AdminsAffected', ?, 'BOOLEAN', 0, 0, 0, 0, 0, 1, 1, 'ADMINSAFFECTED', 0, 0, 0, 0)")) {
			pStmt.setLong(1, newId);
			pStmt.setLong(2, aclClassId);
			pStmt.execute();
		}
	}

	/**
	 * Runs one statement on the connection field, so runUpdate must have set it first; the
	 * returned flag is PreparedStatement.execute's result, true only when a result set comes back,
	 * and the callers here ignore it.
	 */
	private boolean execute(String statement) throws SQLException {
		try (PreparedStatement pStmt = connection.prepareStatement(statement)) {
			return pStmt.execute();
		}
	}
}
