/*
 * Creates tables from definitions shipped under the deployment directory in
 * royimodule_version_4_8_1. MigrateDb uses a dump driver reading from that directory as the source
 * and a driver for the live database, wrapped around the update's connection, as the destination.
 * When migrate returns false, runUpdate turns that into an exception.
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

public class UpdateRoyiVersion_4_8_1 implements UpdateModuleInterface
{

    @Override
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
        Connection conn = dbTools.getConnection();

        dbTools.getDatabaseDialect();
        // The database kind comes from dbTools here, not from the NGFSDB table, and it selects the
        // destination driver.
        String dbName = dbTools.getDatabaseName();

        MigrateDb mdb = new MigrateDb (null);

        // deployPath must be the directory that holds roi.ear. For example, "/opt/app" gives
        // "/opt/app/roi.ear/autoupdate/xml/royimodule_version_4_8_1/tabledefs" for the
        // definitions.
        String baseDir = deployPath + "/roi.ear/autoupdate/xml/royimodule_version_4_8_1/";
        mdb.loadTableDefinitions (baseDir + "tabledefs");
        DBDriver dbSrc = mdb.getDbDriver ("dump", baseDir + "dump");
        DBDriver dbDst = mdb.getDbDriver (dbName, null);
        ConnectionBean srcConn = new DumpConnectionBean ();
        // The destination wraps the same connection dbTools supplied, so the new tables are
        // created over that connection.
        ConnectionBean dstConn = new SqlConnectionBean (conn);
        System.out.println ("Creating tables: " + dbName + ", " + dbDst.getClass().getName());

        boolean transfer = false;
        String subsetTransfer = null;
        // A false transfer flag and null subset and extra arguments are passed unchanged; a false
        // result from migrate is the only failure signal checked.
        if (!mdb.migrate (srcConn, dstConn, dbSrc, dbDst, subsetTransfer, null, transfer)) {
            throw new Exception ("Error while creating genericqueue tables");
        }
    }
}
