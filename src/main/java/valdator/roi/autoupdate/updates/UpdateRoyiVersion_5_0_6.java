/*
 * Prepares backend storage tables for de-duplication by adding a 44-character HASH column,
 * dropping MERGED and CHUNKNUMBER, and creating the BI_HASH_IDX and BI_SRDI_IDX indexes on
 * backendinformation. The connection and database name are kept in fields because dropColumn reads
 * both. Each step is logged under one title before it runs, and an index is created only when no
 * index of that name exists yet.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.logging.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UpdateRoyiVersion_5_0_6
    implements UpdateModuleInterface
{
  private static final String TITLE = "Add Storage de-duplication support";

  private ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
  private Connection connection;
  private String dbName;


  @Override
  public void runUpdate(DatabaseTools dbTools, String deployPath)
      throws Exception
  {
    connection = dbTools.getConnection();
    dbName = dbTools.getDatabaseName();

    log("Adding column HASH");
    switch (dbName)
    {

      case "mysql":
      case "postgresql":
      case "mssql":
      case "sybase":
        execute("ALTER TABLE backendinformation ADD HASH CHAR(44) NULL DEFAULT NULL");
        break;

      case "oracle":
        // Oracle takes the DEFAULT clause before the NULL constraint, so it needs its own
        // statement.
        execute("ALTER TABLE backendinformation ADD HASH CHAR(44) DEFAULT NULL NULL");
        break;

      default:
        throw new Exception("Unknown database: " + dbName);
    }

    log("Dropping column MERGED");
    dropColumn("backendinformation", "MERGED");

    log("Dropping column CHUNKNUMBER");
    dropColumn("backenddeleteinformation", "CHUNKNUMBER");

    if (!dbTools.indexExists("backendinformation", "BI_HASH_IDX", false, dbName))
    {
      log("Adding index BI_HASH_IDX");
      dbTools.addIndex(connection, "backendinformation", "BI_HASH_IDX", "HASH", false, dbName, true);
    }

    if (!dbTools.indexExists("backendinformation", "BI_SRDI_IDX", false, dbName))
    {
      log("Adding index BI_SRDI_IDX");
      // The two lists are matched by position, so REMOTEID is the only column flagged as a string;
      // adding a column means adding its flag at the same index.
      List<String> columns = new ArrayList<>();
      List<Boolean> isStringColumn = new ArrayList<>();

      columns.add("SETTINGSID");
      columns.add("REMOTEID");
      columns.add("DOCID");
      columns.add("ID");

      isStringColumn.add(false);
      isStringColumn.add(true);
      isStringColumn.add(false);
      isStringColumn.add(false);

      dbTools.addIndex(connection, "backendinformation", "BI_SRDI_IDX", columns, isStringColumn, false, dbName);
    }
  }


  private boolean dropColumn(String table, String column) throws SQLException
  {
    if("mssql".equals(dbName))
    {
      // remove the column's default constraint first, otherwise the column cannot be dropped
      try
      {
        // The batch finds the default constraint's name in sys.default_constraints by table and
        // column id, then drops it through sp_executesql.
        execute("declare @default sysname, @sql nvarchar(max)\n" +
            "select @default = name from sys.default_constraints where parent_object_id = object_id('" +
            table + "') " +
            "AND type = 'D' AND parent_column_id = (select column_id from sys.columns " +
            "where object_id = object_id('" + table + "') " +
            "and name = '" + column + "')\n" +
            "set @sql = N'alter table " + table + " drop constraint ' + @default\n" +
            "exec sp_executesql @sql\n");
      }
      catch (Exception e)
      {
        // Any exception from the constraint step is logged at info level and swallowed, and the
        // DROP COLUMN below is still attempted.
        Log.info(e);
      }
    }

    // Returns the JDBC execute flag, which no caller uses.
    return execute("ALTER TABLE " + table + " DROP COLUMN " + column);
  }


  private boolean execute(String sql)
      throws SQLException
  {
    try (PreparedStatement pStmt = connection.prepareStatement(sql))
    {
      return pStmt.execute();
    }
  }


  private void log(String log)
  {
    startLog.writeDescToFile(TITLE, log);
  }
}
