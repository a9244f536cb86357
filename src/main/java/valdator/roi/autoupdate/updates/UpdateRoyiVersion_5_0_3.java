/*
 * Adds the composite index GMQ_IDENTID over the ident and id columns of genericmultiqueue unless
 * it already exists, logging the step under TITLE.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Die 2 Spalten ident & id der Tabelle genericmultiqueue erhalten den
 * gemeinsamen Index GMQ_IDENTID.
 */
public class UpdateRoyiVersion_5_0_3 implements UpdateModuleInterface {

	private static final String TITLE = "Update table genericmultiqueue";

	private ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
	private Connection connection;

	@Override
	public void runUpdate(DatabaseTools dbTools, String deploymentPath) throws Exception {
		connection = dbTools.getConnection();
		String databaseName = dbTools.getDatabaseName();

		if (!dbTools.indexExists("genericmultiqueue", "GMQ_IDENTID", false, databaseName)) {
			log("Adding index GMQ_IDENTID");
			// columns and isString are parallel lists, matched by position. Position 0 is ident,
			// marked as a string column, and position 1 is id, marked as not a string, so entries
			// must be added to both lists in the same order.
			List<String> columns = new ArrayList<String>();
			List<Boolean> isString = new ArrayList<Boolean>();
			columns.add("ident");
			columns.add("id");
			isString.add(true);
			isString.add(false);
			dbTools.addIndex(connection, "genericmultiqueue", "GMQ_IDENTID", columns, isString, false, databaseName);
		}
	}

	private void log(String log) {
		startLog.writeDescToFile(TITLE, log);
	}
}
