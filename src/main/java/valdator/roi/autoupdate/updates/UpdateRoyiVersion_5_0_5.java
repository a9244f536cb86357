/*
 * On MySQL databases whose default character set is latin1, switches globalobject.NAMECI to the
 * latin1_bin collation, and leaves every other database or charset untouched. runUpdate reads the
 * charset, then collateColumn reads the column's metadata and issues one MODIFY only if the
 * collation differs. Both helpers use the connection field set at the top of runUpdate.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateRoyiVersion_5_0_5
    implements UpdateModuleInterface
{
  private static final String TITLE = "Change globalobject.NAMECI collation to binary";

  private ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();

  private Connection connection;

  @Override
  public void runUpdate(DatabaseTools dbTools, String deployPath)
      throws Exception
  {
    connection = dbTools.getConnection();
    String dbName = dbTools.getDatabaseName();

    if("mysql".equals(dbName) && "latin1".equals(getCharset()))
    {
      // the column change runs outside the update transaction
      dbTools.commitTransaction();
      collateColumn("globalobject", "NAMECI", "latin1_bin");
      dbTools.beginTransaction();
    }
  }


  private String getCharset() throws Exception
  {
    // The result has Variable_name and Value columns, and the first row's Value is the charset
    // name; if no row comes back, the method throws.
    try(PreparedStatement ps = connection.prepareStatement("show variables like \"character_set_database\""))
    {
      try(ResultSet rs = ps.executeQuery())
      {
        if(rs.next())
          return rs.getString("Value");
      }
    }
    throw new Exception("Unable to get database character set");
  }


  private void collateColumn(String table, String column, String collation) throws SQLException
  {
    try(PreparedStatement ps = connection.prepareStatement("show full fields from " + table))
    {
      try(ResultSet rs = ps.executeQuery())
      {
        while(rs.next())
        {
          if(column.equalsIgnoreCase(rs.getString("Field")))
          {
            String oldCollation = rs.getString("Collation");
            // Skips columns with no collation (reported as null or as the text NULL, as for
            // numeric types) and columns already at the target, so running the update again sends
            // no ALTER.
            if(oldCollation != null && !"NULL".equalsIgnoreCase(oldCollation) && !collation.equalsIgnoreCase(oldCollation))
            {
              // MODIFY must restate the full column type, e.g. varchar(255) yields "alter table
              // globalobject modify NAMECI varchar(255) collate latin1_bin".
              String type = rs.getString("Type");
              
              // primary key columns must stay not null
              if("PRI".equalsIgnoreCase(rs.getString("Key")))
              {
                type += " not null";
              }

              log("Setting table " + table + ", column " + column + " default collation to " + collation);
              execute("alter table " + table + " modify " + column + " " + type + " collate " + collation);
            }
          }
        }
      }
    }
  }


  private boolean execute(String sql)
      throws SQLException
  {
    try(PreparedStatement pStmt = connection.prepareStatement(sql))
    {
      return pStmt.execute();
    }
  }


  private void log(String log)
  {
    startLog.writeDescToFile(TITLE, log);
  }

}
