/*
 * Adds a non-unique index EA_CREATEDATE_IDX on column CREATEDATE of table EventAssistance, using
 * the dialect name that dbTools reports.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;

public class UpdateRoyiVersion_4_8_7 implements UpdateModuleInterface {

	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		Connection conn = dbTools.getConnection();

		String dbName = dbTools.getDatabaseName();

		dbTools.addIndex(conn, "EventAssistance", "EA_CREATEDATE_IDX", "CREATEDATE", false, dbName, false);

		System.err.println(getClass().getSimpleName() + " successful");
	}
}
