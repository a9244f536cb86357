/*
 * Adds a nullable 255-character column NAMECI to globalobject and fills it with the lowercased
 * NAME of each existing row, logging the step under TITLE. Each supported dialect gets its own
 * string type: NVARCHAR for mssql, VARCHAR2 for oracle and VARCHAR otherwise. An unknown database
 * name throws before anything is changed.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Adds the column NAMECI (lower case NAME) to globalobject and fills it.
 */
public class UpdateRoyiVersion_4_9_9 implements UpdateModuleInterface {

	private static final String TITLE = "Improve case insensivity implementation (1)";

	private ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
	private Connection connection;

	@Override
	public void runUpdate(DatabaseTools dbTools, String deploymentPath) throws Exception {
		connection = dbTools.getConnection();
		String databaseName = dbTools.getDatabaseName();

		log("Adding column globalobject.NAMECI");
		switch (databaseName) {
		case "mysql":
			execute("ALTER TABLE globalobject ADD NAMECI VARCHAR(255) NULL");
			// The UPDATE has to follow the ALTER because the column must exist first. It covers
			// only rows present at that moment, so NAME "Report A" becomes NAMECI "report a",
			// while rows inserted later are not touched by this update.
			execute("UPDATE globalobject SET NAMECI = LOWER(NAME)");
			break;
		case "postgresql":
			execute("ALTER TABLE globalobject ADD NAMECI VARCHAR(255) NULL");
			execute("UPDATE globalobject SET NAMECI = LOWER(NAME)");
			break;
		case "mssql":
			execute("ALTER TABLE globalobject ADD NAMECI NVARCHAR(255) NULL");
			execute("UPDATE globalobject SET NAMECI = LOWER(NAME)");
			break;
		case "oracle":
			execute("ALTER TABLE globalobject ADD NAMECI VARCHAR2(255) NULL");
			execute("UPDATE globalobject SET NAMECI = LOWER(NAME)");
			break;
		case "sybase":
			execute("ALTER TABLE globalobject ADD NAMECI VARCHAR(255) NULL");
			execute("UPDATE globalobject SET NAMECI = LOWER(NAME)");
			break;
		default:
			throw new Exception("Unknown database: " + databaseName);
		}
	}

	private boolean execute(String statement) throws SQLException {
		try (PreparedStatement pStmt = connection.prepareStatement(statement)) {
			return pStmt.execute();
		}
	}

	/**
	 * Writes the message through the start-description logger, grouped under this update's TITLE.
	 */
	private void log(String log) {
		startLog.writeDescToFile(TITLE, log);
	}
}
