/*
 * Adds the index AUDIT_UUID_AD_IDX on the agorumcoreaudit table over OBJECTUUID and ACTIONDATE, in
 * that column order. Creating the index goes through DatabaseTools.addIndex with the connection
 * and database name taken from the same dbTools, and a start-log entry is written first because
 * the step can take very long.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Dieses Modul ändert die "agorumcoreaudit" Datenbank
 */
public class UpdateAgorumcoreauditVersion_1_0_8 implements UpdateModuleInterface {

	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		final ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
		final String head = "Creating audit-index AUDIT_UUID_AD_IDX";
		final String dbName = dbTools.getDatabaseName();
		final Connection con = dbTools.getConnection();

		// The two lists are filled in step, so each column has one string flag at the same
		// position: OBJECTUUID is true and ACTIONDATE is false.
		final List<String> indexCols1 = new ArrayList<>();
		final List<Boolean> isString = new ArrayList<>();
		indexCols1.add("OBJECTUUID");
		indexCols1.add("ACTIONDATE");
		isString.add(true);
		isString.add(false);
		startLog.writeDescToFile(head, "Adding AUDIT_UUID_AD_IDX (this could last a very long time)");
		dbTools.addIndex(con, "agorumcoreaudit", "AUDIT_UUID_AD_IDX", indexCols1, isString, false, dbName);


		System.out.println("UpdateAgorumcoreauditVersion_1_0_8 successful");
	}
}
