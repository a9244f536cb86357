/*
 * Adapts the base converter driver to Sybase: it opens JDBC connections, switches to an existing
 * database, generates and runs DDL for tables, indexes and foreign keys, and converts tinyint
 * values both ways. getConnection records the database name and connects to the server;
 * connectToSchema must follow it to set the catalog, apply session options and turn off
 * auto-commit, and closeConnection commits before closing. Unlike the SQL Server driver, it never
 * creates a missing database, declares the primary key inside the create table statement and names
 * indexes without the table prefix.
 */
package valdator.dbconverter.driver;

import valdator.dbconverter.database.BuiltIndexInfoBean;
import valdator.dbconverter.database.ColumnInfoBean;
import valdator.dbconverter.database.ConstraintInfoBean;
import valdator.dbconverter.database.TableInfoBean;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

public class DBDriverSybase extends DBDriverBase
{

  /**
   * Set by getConnection and used by connectToSchema as the catalog to switch to.
   */
  private String schema = null;
  private String user;
  private String password;
  private String host;
  private int port;

  public DBDriverSybase(Hashtable tableDefs)
  {
    tableDefinitions = tableDefs;
    dbName = "sybase";
  }

  public ArrayList listAllTables(ConnectionBean conn) throws Exception
  {
    ArrayList al = new ArrayList();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
    try
    {
      // Rows of sysobjects with type 'U' are user tables, so system tables are not listed.
      pstmt = sqlConn.getConn().prepareStatement("Select * from sysobjects where type='U'");
      rs = pstmt.executeQuery();
      if (rs != null)
      {
        while (rs.next())
        {
          String tableName = rs.getString("name");
          // Names are lower-cased, so "Orders" is returned as "orders".
          al.add(tableName.toLowerCase());
        }
      }
    }
    finally
    {
      rs.close();
      pstmt.close();
      rs = null;
      pstmt = null;
    }
    return al;
  }

  public ConnectionBean getConnection(String host, String port, String user, String passWord, String schema)
      throws Exception
  {
    this.schema = schema;
    // Passes null for the schema, which getDbConnection does not use anyway.
    Connection sqlConn = getDbConnection(host, Integer.parseInt(port), user, passWord, null);
    SqlConnectionBean conn = new SqlConnectionBean(sqlConn);
    return conn;
  }

  /**
   * Both flags are ignored: a missing database always raises an exception and no character set is
   * chosen here.
   */
  public void connectToSchema(ConnectionBean conn, boolean createIfNotExistant, boolean utf8CharSet)
      throws Exception
  {
    SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
    sqlConn.getConn().setCatalog(schema);
    String cat = sqlConn.getConn().getCatalog();
    // A catalog that did not switch to the requested name means the database is treated as absent.
    if (cat == null || cat.equalsIgnoreCase(schema) == false)
    {
      throw new Exception("Schema " + schema + " does not exist");
    }
    // date_order 'YMD' makes ambiguous date strings read as year, month, day.
    PreparedStatement pstmt = sqlConn.getConn().prepareStatement("SET OPTION date_order = 'YMD'");
    pstmt.execute();
    pstmt.close();
    pstmt = sqlConn.getConn().prepareStatement("SET OPTION PUBLIC.preserve_source_format = 'OFF'");
    pstmt.execute();
    pstmt.close();
    // A TEMPORARY option lasts only for this connection, while the two options above are set
    // without that qualifier.
    pstmt = sqlConn.getConn().prepareStatement("SET TEMPORARY OPTION tsql_outer_joins = 'ON'");
    pstmt.execute();
    pstmt.close();
    // Auto-commit is off, so rows written later stay uncommitted until closeConnection commits
    // them.
    sqlConn.getConn().setAutoCommit(false);
  }

  public void closeConnection(ConnectionBean conn) throws Exception
  {
    SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
    sqlConn.getConn().commit();
    sqlConn.getConn().close();
  }

  /**
   * Stores its arguments so they remain on the driver; credentials go to DriverManager as separate
   * arguments rather than in the URL.
   */
  private Connection getDbConnection(String dbServer, int dbPort, String user, String password, String schema) throws Exception
  {
    this.port = dbPort;
    this.user = user;
    this.password = password;
    this.host = dbServer;
    Class.forName("com.sybase.jdbc3.jdbc.SybDriver").newInstance();
    String cs = "jdbc:sybase:Tds:" + dbServer + ":" + dbPort + "?JCONNECT_VERSION=6";
    return DriverManager.getConnection(cs, user, password);
  }

  /**
   * The map is rebuilt per call because three entries embed the column length. Every column gets
   * an explicit NULL or NOT NULL; for example, a nullable "String" of length 20 with no default
   * gives "varchar (20) NULL DEFAULT NULL", and an auto-increment "Long" not null gives "BIGINT
   * NOT NULL DEFAULT autoincrement".
   */
  private String getCreateColumn(ColumnInfoBean cib, String table) throws Exception
  {
    Hashtable typeMapping = new Hashtable();
    typeMapping.put("String", "varchar (" + cib.getDataLen() + ")");
    typeMapping.put("Long", "BIGINT");
    typeMapping.put("Longtext", "long varchar");
    typeMapping.put("Integer", "integer");
    typeMapping.put("Binary", "BINARY(" + cib.getDataLen() + ")");
    typeMapping.put("Longblob", "long binary");
    typeMapping.put("Blob", "long binary");
    typeMapping.put("Char", "char(" + cib.getDataLen() + ")");
    typeMapping.put("Tinyint", "tinyint");
    typeMapping.put("Double", "double");
    typeMapping.put("DateTime", "datetime");
    typeMapping.put("Text", "long varchar");
    typeMapping.put("Mediumtext", "long varchar");

    // A type missing from the map makes crType start as the text "null".
    String crType = (String) typeMapping.get(cib.getType());
    if (cib.isNull() == false)
    {
      crType += " NOT NULL";
    }
    else
    {
      crType += " NULL";
    }
    if(cib.getExtra() != null && cib.getExtra().equalsIgnoreCase("auto_increment"))
    {
      crType += " DEFAULT autoincrement";
    }
    else if (cib.getDefaultValue() != null)
    {
      crType += " DEFAULT '" + cib.getDefaultValue() + "' ";
    }
    else
    {
      crType += " DEFAULT NULL";
    }
    return crType;
  }

  public void createTable(String tableName, ConnectionBean conn) throws Exception
  {
    if (tableDefinitions.containsKey(tableName))
    {
      TableInfoBean tib = (TableInfoBean) tableDefinitions.get(tableName);
      String sql = "create table " + tableName + " (";

      ArrayList cols = tib.getColumns();
      String colon = "";
      String primaryKeys = "";
      String colPri = "";

      for (int i = 0; i < cols.size(); i++)
      {
        ColumnInfoBean cib = (ColumnInfoBean) cols.get(i);
        String colS = getCreateColumn(cib, tableName);
        sql += colon + "" + cib.getField() + " " + colS;
        colon = ",";
        if ((cib.getKey() != null) && (cib.getKey().equalsIgnoreCase("PRI")))
        {
          primaryKeys += colPri + "" + cib.getField() + "";
          colPri = ",";
        }
      }
      // The primary key goes inside the create statement; keys id and line give ", PRIMARY KEY
      // (id,line) ".
      if (primaryKeys.length() > 0)
      {
        sql += ", PRIMARY KEY (" + primaryKeys + ") ";
      }
      sql += ")";
      PreparedStatement pstmt = null;
      SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
      try
      {

        // Drops any existing table with the same name and ignores a failure such as the table not
        // existing.
        pstmt = sqlConn.getConn().prepareStatement("drop table " + tableName + "");
        pstmt.execute();
      }
      catch (Exception e) {}
      pstmt.close();
      pstmt = sqlConn.getConn().prepareStatement(sql);
      pstmt.execute();
      pstmt.close();
    }
    else
    {
      throw new Exception("Table-Definition for " + tableName + " not found");
    }
  }

  protected void setColTinyint(PreparedStatement pstmt, int column, Object value) throws Exception
  {
    // Writes the value with an explicit TINYINT SQL type.
    pstmt.setObject(column, value, Types.TINYINT);
  }

  public void createIndexes(TableInfoBean tib, ConnectionBean conn) throws Exception
  {
    PreparedStatement pstmt = null;
    ArrayList indexes = tib.getBuiltIndexes();
    SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
    for (int i = 0; i < indexes.size(); i++)
    {
      BuiltIndexInfoBean biib = (BuiltIndexInfoBean) indexes.get(i);
      // PRIMARY is skipped because the key was declared in createTable.
      if (biib.getKeyName().equalsIgnoreCase("PRIMARY") == false)
      {
        String columns = "";
        String colon = "";
        for (int j = 0; j < biib.getColumns().size(); j++)
        {
          if (biib.getColumns().get(j) != null)
          {
            columns += colon + "" + biib.getColumns().get(j) + "";
            colon = ",";
          }
        }

        // The index is named by its key name alone, while the log line below shows it with the
        // table prefix.
        String sql = "create " + (biib.isUnique() ? "unique" : "") + " index " + biib.getKeyName() + " on "
            + tib.getName() + " (" + columns + ")";

        System.out.println("Creating index:  " + tib.getName() + "_" + biib.getKeyName());
        pstmt = sqlConn.getConn().prepareStatement(sql);
        try
        {
          pstmt.execute();
        }
        finally
        {
          pstmt.close();
          pstmt = null;
        }
      }
    }
  }

  /**
   * One ALTER TABLE per foreign key; the reference text is used verbatim after "references".
   */
  public void createConstraints(TableInfoBean tib, ConnectionBean conn) throws Exception
  {
    ArrayList constraints = tib.getConstraints();
    SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
    for (int i = 0; i < constraints.size(); i++)
    {
      ConstraintInfoBean cib = (ConstraintInfoBean) constraints.get(i);
      PreparedStatement pstmt = null;
      try
      {
        String sql = "alter table " + tib.getName() + " add constraint " + ("" + cib.getName()) + " foreign key ("
            + cib.getForeignKey() + ") references " + ("" + cib.getReference());

        pstmt = sqlConn.getConn().prepareStatement(sql);
        pstmt.execute();
      }
      finally
      {
        pstmt.close();
        pstmt = null;
      }
    }
  }

  @Override
  protected void setBlobInternal(PreparedStatement pstmt, int column, java.io.ByteArrayInputStream bais, int length)
      throws Exception
  {
    // Streams exactly length bytes from the array into the parameter.
    pstmt.setBinaryStream(column, (java.io.InputStream) bais, length);
  }

  @Override
  protected byte[] getBlobInternal(ResultSet rSetBlob, int column) throws Exception
  {
    // Reads the whole column value as a byte array.
    byte[] blob = rSetBlob.getBytes(column);
    return blob;
  }

  @Override
  protected Object getColTinyint(ResultSet rSet, int column) throws Exception
  {
    // Here tinyint arrives as an Integer; nonzero gives true, 0 gives false, SQL NULL gives null.
    Object o = rSet.getObject(column);
    Integer bd = (Integer) o;
    if (bd != null)
    {
      return bd.longValue() != 0;
    }
    return null;
  }

}
