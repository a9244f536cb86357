/*
 * Adds an index named AUDIT_OBJECTCLASSNAME_IDX on agorumcoreaudit.objectclassname unless it
 * already exists. The database name read from NGFSDB is passed to both the existence check and the
 * index creation.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateAgorumcoreauditVersion_1_0_1 implements UpdateModuleInterface {
  @Override
  public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
    Connection conn = dbTools.getConnection();
    PreparedStatement pstmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
    ResultSet rSet = pstmt.executeQuery();
    // NGFSDB must contain at least one row, and only the first row's name is used.
    rSet.next();
    String dbName = rSet.getString(1);
    rSet.close();
    rSet = null;
    pstmt.close();
    pstmt = null;

    if (!dbTools.indexExists("agorumcoreaudit", "AUDIT_OBJECTCLASSNAME_IDX", false, dbName)) {
      dbTools.addIndex(conn, "agorumcoreaudit", "AUDIT_OBJECTCLASSNAME_IDX", "objectclassname", false, dbName, true);
    }
    System.err.println("UpdateAgorumcoreauditVersion_1_0_1 successful");
  }
}
