/*
 * On Oracle, drops and recreates the index IO_UUID_IDX on InternalObject.UUID; any other database
 * is left unchanged.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Dieses Update aktualisiert die Datenbank für/ auf die ROI-Version 5.0.2
 */
public class UpdateRoyiVersion_5_0_2 implements UpdateModuleInterface {

	@Override
	public void runUpdate(DatabaseTools dbTools, String deploymentPath) throws Exception {
		Connection conn = dbTools.getConnection();
		// Databasetype
		PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		ResultSet rSet = pStmt.executeQuery();
		rSet.next();
		String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;

		ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();

		if (dbName.equalsIgnoreCase("oracle")) {
			startLog.writeDescToFile("Recreating Oracle indexes", "Recreating index IO_UUID_IDX");
			// The drop runs first so that the add can reuse the same index name on the same UUID
			// column.
			dbTools.dropIndex(conn, "InternalObject", "IO_UUID_IDX", "UUID", dbName);
			dbTools.addIndex(conn, "InternalObject", "IO_UUID_IDX", "UUID", false, dbName, true);
		}

	}

}
