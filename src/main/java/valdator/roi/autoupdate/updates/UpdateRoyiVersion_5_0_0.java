/*
 * Adds the index GO_TIMEPHASEDACTION_IDX on globalobject.TIMEPHASEDACTION if it does not exist
 * yet, using the shorter addIndex overload that takes no database name.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;

/**
 * Dieses Update aktualisiert die Datenbank für/ auf die ROI-Version 5.0.0
 */
public class UpdateRoyiVersion_5_0_0 implements UpdateModuleInterface {

	@Override
	public void runUpdate(DatabaseTools dbTools, String deploymentPath) throws Exception {
		ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
		Connection conn = dbTools.getConnection();
		String dbName = dbTools.getDatabaseName();

		// Creating index
		startLog.writeDescToFile("Creating Indexes", "Creating GO_TIMEPHASEDACTION_IDX");
		if (!dbTools.indexExists("globalobject", "GO_TIMEPHASEDACTION_IDX", false, dbName))
			dbTools.addIndex(conn, "globalobject", "GO_TIMEPHASEDACTION_IDX", "TIMEPHASEDACTION");
	}

}
