/*
 * Adds a nullable 255-character DATA column to the genericmultiqueue table, choosing the string
 * type spelling each supported database accepts.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UpdateRoyiVersion_5_0_4
    implements UpdateModuleInterface
{
  private Connection connection;

  @Override
  public void runUpdate(DatabaseTools dbTools, String deployPath)
      throws Exception
  {
    String dbName = dbTools.getDatabaseName();
    // Kept in a field so execute can reach it, which means runUpdate must set it before any
    // execute call.
    connection = dbTools.getConnection();

    switch(dbName)
    {
      case "mysql":
      case "postgresql":
        execute("ALTER TABLE genericmultiqueue ADD DATA VARCHAR(255) NULL");
        break;

      case "mssql":
        execute("ALTER TABLE genericmultiqueue ADD DATA NVARCHAR(255) NULL");
        break;

      case "oracle":
        execute("ALTER TABLE genericmultiqueue ADD DATA VARCHAR2(255) NULL");
        break;

      case "sybase":
        execute("ALTER TABLE genericmultiqueue ADD DATA VARCHAR(255) NULL");
        break;

      // Any other database name stops the update with an exception before any SQL is sent.
      default:
        throw new Exception("Unknown database: " + dbName);
    }
  }

  private boolean execute(String sql)
      throws SQLException
  {
    try(PreparedStatement pStmt = connection.prepareStatement(sql))
    {
      // JDBC execute returns true only when the first result is a ResultSet, so for an ALTER it is
      // false and the caller ignores it.
      return pStmt.execute();
    }
  }

}
