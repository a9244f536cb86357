/*
 * Widens the SUBJECT column of noteobject and d4wforum to each database's long text type, then
 * records the change in attributeobject so the stored metadata shows length 4000 and type
 * LONGTEXT. Every statement goes through exec on the connection field that runUpdate sets first.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UpdateRoyiVersion_5_0_8
    implements UpdateModuleInterface
{
  Connection connection;

  @Override
  public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
  {
    connection = dbTools.getConnection();
    new ValdatorCoreStartDescLogger().writeDescToFile("Converting columns", "Converting noteobject.subject and d4wforum.subject");

    switch(dbTools.getDatabaseName())
    {
      case "mysql":
        exec("alter table noteobject modify column SUBJECT LONGTEXT");
        exec("alter table d4wforum modify column SUBJECT LONGTEXT");
        break;

      case "postgresql":
        exec("alter table noteobject alter column SUBJECT TYPE TEXT");
        exec("alter table d4wforum alter column SUBJECT TYPE TEXT");
        break;

      case "sybase":
        exec("alter table noteobject alter SUBJECT long varchar");
        exec("alter table d4wforum alter SUBJECT long varchar");
        break;

      case "oracle":
        // Oracle stays at VARCHAR2(4000), which is the same 4000 length written to the metadata.
        exec("alter table noteobject modify (\"SUBJECT\" VARCHAR2(4000))");
        exec("alter table d4wforum modify (\"SUBJECT\" VARCHAR2(4000))");
        break;

      case "mssql":
        // Each column's bound constraint is dropped just before that column is altered, since SQL
        // Server refuses to alter a column that a constraint depends on.
        unlock("noteobject", "SUBJECT");
        exec("alter table noteobject alter column SUBJECT ntext null");
        unlock("d4wforum", "SUBJECT");
        exec("alter table d4wforum alter column SUBJECT ntext null");
        break;
    }

    // The placeholders bind in order to the length, the type name, the class id looked up by class
    // name, and the column name.
    String toLongtext = "update attributeobject set DATALENGTH=?, DATATYPE=? where CLASS=? and DATABASEOBJECTNAME=?";
    exec(toLongtext, 4000, "LONGTEXT", dbTools.getClassIdFromClassName("NOTEOBJECT"), "SUBJECT");
    exec(toLongtext, 4000, "LONGTEXT", dbTools.getClassIdFromClassName("D4WFORUM"), "SUBJECT");
  }


  // drops the constraint bound to the column so that the column can be altered
  private void unlock(String table, String column) throws SQLException
  {
    // Finds the constraint whose column id matches the named column of dbo.table through
    // sysobjects and sysconstraints, then builds an ALTER TABLE DROP CONSTRAINT string and runs
    // it.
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
        // Pre-increment makes the parameter indexes 1-based as JDBC requires, e.g. four params
        // bind to placeholders 1 through 4.
        ps.setObject(++i, param);
      }
      return ps.execute();
    }
  }
}
