/*
 * Creates tables from definitions shipped under the deployment directory in
 * royimodule_version_4_8_3. MigrateDb reads them through a dump driver and writes through a driver
 * for the live database over the update's connection. When migrate returns false, runUpdate turns
 * that into an exception.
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

public class UpdateRoyiVersion_4_8_3 implements UpdateModuleInterface
{

    @Override
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
        Connection conn = dbTools.getConnection();

        dbTools.getDatabaseDialect();
        // The database kind comes from dbTools rather than from NGFSDB, and it picks the
        // destination driver below.
        String dbName = dbTools.getDatabaseName();

        MigrateDb mdb = new MigrateDb (null);

        // With deployPath "/opt/app", the definitions are read from
        // "/opt/app/roi.ear/autoupdate/xml/royimodule_version_4_8_3/tabledefs" and the dump from
        // the sibling "dump" path.
        String baseDir = deployPath + "/roi.ear/autoupdate/xml/royimodule_version_4_8_3/";
        mdb.loadTableDefinitions (baseDir + "tabledefs");
        DBDriver dbSrc = mdb.getDbDriver ("dump", baseDir + "dump");
        DBDriver dbDst = mdb.getDbDriver (dbName, null);
        ConnectionBean srcConn = new DumpConnectionBean ();
        // The destination wraps the connection from dbTools, which this method does not close.
        ConnectionBean dstConn = new SqlConnectionBean (conn);
        System.out.println ("Creating tables: " + dbName + ", " + dbDst.getClass().getName());

        boolean transfer = false;
        String subsetTransfer = null;
        // The transfer flag is false and the subset is null. A false result from migrate is the
        // only failure signal checked, and it becomes an exception.
        if (!mdb.migrate (srcConn, dstConn, dbSrc, dbDst, subsetTransfer, null, transfer)) {
            throw new Exception ("Error while creating tables");
        }
    }

}
