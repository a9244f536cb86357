/*
 * On SQL Server only, converts backendinformation.HASH to nchar(44). It drops the BI_HASH_IDX
 * index and the column's bound constraint, alters the column, and then adds the index back. Every
 * other database returns at once with no change. The order matters because SQL Server rejects
 * altering a column that an index or constraint still covers.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UpdateRoyiVersion_5_1_1
    implements UpdateModuleInterface
{
  Connection connection;
  @Override
  public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
  {
    connection = dbTools.getConnection();
    String dbName = dbTools.getDatabaseName();

    if(!"mssql".equals(dbName))
      return;

    new ValdatorCoreStartDescLogger().writeDescToFile("Converting backendinformation.hash to nchar", "Removing index and constraints");
    dbTools.dropIndex(connection, "backendinformation", "BI_HASH_IDX", "HASH", dbName);
    unlock("backendinformation", "HASH");

    new ValdatorCoreStartDescLogger().writeDescToFile("Converting backendinformation.hash to nchar", "Altering table");
    // The column stays nullable and keeps its length of 44 characters; only the type changes to
    // its Unicode form.
    exec("ALTER TABLE backendinformation ALTER COLUMN HASH nchar(44) null");

    new ValdatorCoreStartDescLogger().writeDescToFile("Converting backendinformation.hash to nchar", "Adding index");
    dbTools.addIndex(connection, "backendinformation", "BI_HASH_IDX", "HASH");
  }


  // drops the constraint bound to the column so that the column can be altered
  private void unlock(String table, String column) throws SQLException
  {
    // Finds the constraint on the named column through sysobjects and sysconstraints, builds an
    // ALTER TABLE DROP CONSTRAINT string and runs it with EXEC.
    exec("DECLARE @defname VARCHAR(100), @cmd VARCHAR(1000)\n" +
        "SET @defname = (SELECT name FROM sysobjects so\n" +
        "   JOIN sysconstraints sc ON so.id = sc.constid\n" +
        " WHERE object_name(so.parent_obj) = '" + table + "'\n" +
        "   AND sc.colid =\n" +
        "       (SELECT colid FROM syscolumns WHERE id = object_id('dbo." + table + "') AND name = '" + column + "'))\n" +
        "  SET @cmd = 'ALTER TABLE " + table + " DROP CONSTRAINT ' + @defname\n" +
        " EXEC(@cmd)");
  }


  private boolean exec(String sql, Object... params)
      throws SQLException
  {
    int i = 0;
    try(PreparedStatement ps = connection.prepareStatement(sql))
    {
      for(Object param : params)
      {
        // Parameters bind 1-based and in order; the calls in this class pass none, so each
        // statement runs as written.
        ps.setObject(++i, param);
      }
      return ps.execute();
    }
  }

}
