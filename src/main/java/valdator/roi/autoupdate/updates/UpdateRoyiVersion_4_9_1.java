/*
 * Creates this version's new tables by migrating a bundled dump into the live database. MigrateDb
 * loads table definitions from the version's tabledefs directory. It reads the source through a
 * dump driver and writes through a driver chosen by database name over the existing connection. A
 * false result from migrate becomes an exception.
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

public class UpdateRoyiVersion_4_9_1 implements UpdateModuleInterface
{
    public void runUpdate(
            DatabaseTools dbTools,
            String deployPath
    ) throws Exception
    {
        Connection conn = dbTools.getConnection();
        String dbName = dbTools.getDatabaseName();

        MigrateDb mdb = new MigrateDb(null);
        String baseDir = deployPath + "/roi.ear/autoupdate/xml/royimodule_version_4_9_1/";

        mdb.loadTableDefinitions(baseDir + "tabledefs");
        DBDriver dbSrc = mdb.getDbDriver("dump", baseDir + "dump");
        // The destination driver is picked by the name from DatabaseTools and gets no path,
        // because it writes over the wrapped live connection.
        DBDriver dbDst = mdb.getDbDriver(dbName, null);
        ConnectionBean srcConn = new DumpConnectionBean();
        ConnectionBean dstConn = new SqlConnectionBean(conn);

        // create the tables
        System.out.println("Creating tables: " + dbName + ", " + dbDst.getClass().getName());
        if (!mdb.migrate(srcConn, dstConn, dbSrc, dbDst, null, null, false))
            throw new Exception("Error while creating tables");
    }
}
