/*
 * Creates new tables by migrating from a dump bundled under the deployment directory into the live
 * database. MigrateDb loads the table definitions first. It then copies from a dump-backed source
 * driver to a destination driver chosen by the database name, writing through the connection
 * DatabaseTools already holds. A false result from migrate is turned into an exception so the
 * update fails.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.dbconverter.driver.ConnectionBean;
import valdator.dbconverter.driver.DBDriver;
import valdator.dbconverter.driver.DumpConnectionBean;
import valdator.dbconverter.driver.SqlConnectionBean;
import valdator.dbconverter.tools.MigrateDb;

import java.sql.Connection;

/**
 * Creates the tables defined in royimodule_version_4_9_7 from its dump.
 */
public class UpdateRoyiVersion_4_9_7 implements UpdateModuleInterface {

	@Override
	public void runUpdate(DatabaseTools dbTools, String deploymentPath) throws Exception {

		Connection conn = dbTools.getConnection();
		String databaseName = dbTools.getDatabaseName();

		// Tabellen anlegen
		MigrateDb mdb = new MigrateDb(null);
		String baseDir = deploymentPath + "/roi.ear/autoupdate/xml/royimodule_version_4_9_7/";
		// The table definitions are loaded from the same versioned directory that holds the dump,
		// before either driver is requested.
		mdb.loadTableDefinitions(baseDir + "tabledefs");

		DBDriver dbSrc = mdb.getDbDriver("dump", baseDir + "dump");
		DBDriver dbDst = mdb.getDbDriver(databaseName, null);
		ConnectionBean srcConn = new DumpConnectionBean();
		ConnectionBean dstConn = new SqlConnectionBean(conn);
		System.out.println("Creating tables: " + databaseName + ", " + dbDst.getClass().getName());
		if (!mdb.migrate(srcConn, dstConn, dbSrc, dbDst, null, null, false))
			throw new Exception("Error while creating tables");
	}
}
