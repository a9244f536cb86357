/*
 * Adds two indexes to GlobalObject, one on CREATOR and one on LASTMODIFIER, through
 * dbTools.addIndex. Both calls pass the database kind read from NGFSDB.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_8_2 implements UpdateModuleInterface
{

    @Override
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
        Connection conn = dbTools.getConnection();

        PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
        ResultSet rSet = pStmt.executeQuery();
        // Only the first NGFSDB row is read, and its value is passed as it stands to both addIndex
        // calls.
        rSet.next();
        String dbName = rSet.getString(1);
        rSet.close();
        rSet = null;
        pStmt.close();
        pStmt = null;

        // Both calls pass the same two false flags and differ only in the index name and the
        // column.
        dbTools.addIndex(conn, "GlobalObject", "GO_CREATOR_IDX", "CREATOR", false, dbName, false);
        dbTools.addIndex(conn, "GlobalObject", "GO_LASTMODIFIER_IDX", "LASTMODIFIER", false, dbName, false);

        System.err.println("UpdateRoyiVersion_4_8_2 successfull");
    }

}
