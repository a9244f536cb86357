/*
 * Adds a non-unique index GO_UUID_IDX on the UUID column of GlobalObject, passing true as the last
 * flag, as 4.8.4 does for IO_UUID_IDX.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;

public class UpdateRoyiVersion_4_8_9 implements UpdateModuleInterface {

	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		Connection conn = dbTools.getConnection();

		String dbName = dbTools.getDatabaseName();

		dbTools.addIndex(conn, "GlobalObject", "GO_UUID_IDX", "UUID", false, dbName, true);

		System.err.println(getClass().getSimpleName() + " successful");
	}
}
