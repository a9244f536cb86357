/*
 * Drops and recreates three indexes, on GlobalObject.UUID, MailObject.RFC822MESSAGEID and
 * InternalObject.UUID, but only when the database is Oracle. The type comes from NGFSDB and is
 * compared ignoring case. For any other database the method does nothing after reading the type.
 * Each index is logged before it is rebuilt.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_9_2 implements UpdateModuleInterface
{
    public void runUpdate(
            DatabaseTools dbTools,
            String deployPath
    ) throws Exception
    {
        Connection conn = dbTools.getConnection();

        PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
        ResultSet rSet = pStmt.executeQuery();
        // Only the first NGFSDB row is read.
        rSet.next();
        String dbName = rSet.getString(1);
        rSet.close();
        rSet = null;
        pStmt.close();
        pStmt = null;

        ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();

        if (dbName.equalsIgnoreCase("oracle"))
        {
            startLog.writeDescToFile("Recreating Oracle indexes", "Recreating index GO_UUID_IDX");
            // Each index is dropped before it is added again under the same name.
            dbTools.dropIndex(conn, "GlobalObject", "GO_UUID_IDX", "UUID", dbName);
            dbTools.addIndex(conn, "GlobalObject", "GO_UUID_IDX", "UUID", false, dbName, true);

            startLog.writeDescToFile("Recreating Oracle indexes", "Recreating index MO_RFC822MESSAGEID_IDX");
            dbTools.dropIndex(conn, "MailObject", "MO_RFC822MESSAGEID_IDX", "RFC822MESSAGEID", dbName);
            dbTools.addIndex(conn, "MailObject", "MO_RFC822MESSAGEID_IDX", "RFC822MESSAGEID", false, dbName, true);

            startLog.writeDescToFile("Recreating Oracle indexes", "Recreating index IO_UUID_IDX");
            dbTools.dropIndex(conn, "InternalObject", "IO_UUID_IDX", "UUID", dbName);

            // This call differs from the two adds above only in its fifth argument, which is true
            // instead of false.
            dbTools.addIndex(conn, "InternalObject", "IO_UUID_IDX", "UUID", true, dbName, true);
        }
    }
}
