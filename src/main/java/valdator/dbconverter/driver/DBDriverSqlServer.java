/*
 * Adapts the base converter driver to SQL Server: it opens JDBC connections, selects or creates
 * the target database, generates and runs DDL for tables, indexes and foreign keys, and converts
 * some column values read back. getConnection records the database name and connects to the server
 * without one. connectToSchema must follow it; it switches the connection to that database and
 * turns off auto-commit, so closeConnection's commit ends the work. createTable builds each column
 * through getCreateColumn, which records an identity-insert statement in preInsertTable for
 * auto-increment columns, and writeRecord hands that statement to the base class before each
 * insert.
 */
package valdator.dbconverter.driver;

import valdator.dbconverter.database.BuiltIndexInfoBean;
import valdator.dbconverter.database.ColumnInfoBean;
import valdator.dbconverter.database.ConstraintInfoBean;
import valdator.dbconverter.database.TableInfoBean;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

public class DBDriverSqlServer extends DBDriverBase
{

  /**
   * Set by getConnection and read by connectToSchema; it names the database to switch to or
   * create.
   */
  private String schema = null;
  private String user;
  private String password;
  private String host;
  private int port;
  /**
   * Reset by every createTable call and set when that table has an auto-increment column, so it
   * belongs to the most recently created table or is null.
   */
  private String preInsertTable = null;

  public DBDriverSqlServer(Hashtable tableDefs)
  {
    tableDefinitions = tableDefs;
    dbName = "mssql";
  }

  @Override
  public void writeRecord(ArrayList values, String tableName, ConnectionBean conn) throws Exception
  {
    // allows explicit values for identity columns of the current table
    preInsert = preInsertTable;
    // The statement passed along comes from the last createTable call on this driver, not from a
    // lookup by tableName.
    super.writeRecord(values, tableName, conn);
  }

  public ArrayList listAllTables(ConnectionBean conn) throws Exception
  {
    ArrayList al = new ArrayList();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
    try
    {
      // information_schema.tables is read on whatever catalog the connection currently uses, so
      // the result depends on whether connectToSchema has run.
      pstmt = sqlConn.getConn().prepareStatement("select * from information_schema.tables");
      rs = pstmt.executeQuery();
      if (rs != null)
      {
        while (rs.next())
        {
          String tableName = rs.getString("TABLE_NAME");
          // Names are lower-cased, so a table "Orders" is returned as "orders".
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
    // The schema argument to getDbConnection is not used in the URL, so this connection is bound
    // to the server only.
    Connection sqlConn = getDbConnection(host, Integer.parseInt(port), user, passWord, null);
    SqlConnectionBean conn = new SqlConnectionBean(sqlConn);
    return conn;
  }

  public void connectToSchema(ConnectionBean conn, boolean createIfNotExistant, boolean utf8CharSet)
      throws Exception
  {
    SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
    try
    {
      // Reuses host, port, user and password stored by the earlier getDbConnection call to open a
      // second connection.
      Connection schemaConn = getDbConnection(host, port, user, password, schema);
      schemaConn.setCatalog(schema);
      String cat = schemaConn.getCatalog();
      // If the catalog did not change to the requested name, the exception sends control to the
      // creation path below.
      if (cat == null || cat.equalsIgnoreCase(schema) == false)
      {
        throw new Exception("no schema");
      }
      // The server-level connection is closed and replaced, so the bean now holds the
      // database-bound connection.
      sqlConn.getConn().close();
      sqlConn.setConn(schemaConn);
    }
    catch (Exception e)
    {
      // Any failure in the block above, not only a missing database, leads here; without
      // permission to create, it is rethrown unchanged.
      if (createIfNotExistant == false)
      {
        throw e;
      }
      System.out.println("Creating database: " + schema);
      PreparedStatement pstmt = sqlConn.getConn().prepareStatement("create database [" + schema + "]");
      pstmt.execute();
      pstmt.close();
      // READ_COMMITTED_SNAPSHOT makes read-committed transactions in the new database read row
      // versions instead of waiting on locks.
      pstmt = sqlConn.getConn().prepareStatement("ALTER database [" + schema + "] SET READ_COMMITTED_SNAPSHOT ON");
      pstmt.execute();
      pstmt.close();
      // After creation the original server connection is kept and pointed at the new database.
      sqlConn.getConn().setCatalog(schema);
    }
    // Checks the catalog again for both paths before any work is done on the connection.
    String cat = sqlConn.getConn().getCatalog();
    if (cat == null || cat.equalsIgnoreCase(schema) == false)
    {
      throw new Exception("Schema " + schema + " does not exist");
    }
    sqlConn.getConn().setAutoCommit(false);
  }

  public void closeConnection(ConnectionBean conn) throws Exception
  {
    SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
    sqlConn.getConn().commit();
    sqlConn.getConn().close();
  }

  /**
   * Stores its arguments in fields so connectToSchema can reconnect later; the schema parameter is
   * not used in the URL.
   */
  private Connection getDbConnection(String dbServer, int dbPort, String user, String password, String schema) throws Exception
  {
    this.port = dbPort;
    this.user = user;
    this.password = password;
    this.host = dbServer;
    Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
    String cs = "jdbc:sqlserver://" + dbServer + ":" + dbPort + ";user=" + user + ";password=" + password;
    return DriverManager.getConnection(cs);
  }

  /**
   * The map is rebuilt on each call because three entries embed the column's length. For example,
   * type "String", length 50, NOT NULL, default "x" gives "NVARCHAR(50) NOT NULL DEFAULT 'x' ",
   * while an auto-increment "Long" gives "BIGINT IDENTITY(1,1) NOT NULL". A type missing from the
   * map makes crType start as the text "null".
   */
  private String getCreateColumn(ColumnInfoBean cib, String table) throws Exception
  {
    Hashtable typeMapping = new Hashtable();
    typeMapping.put("String", "NVARCHAR(" + cib.getDataLen() + ")");
    typeMapping.put("Long", "BIGINT");
    typeMapping.put("Longblob", "IMAGE");
    typeMapping.put("Binary", "BINARY(" + cib.getDataLen() + ")");
    typeMapping.put("Blob", "IMAGE");
    typeMapping.put("Tinyint", "tinyint");
    typeMapping.put("Integer", "int");
    typeMapping.put("Longtext", "NTEXT");
    typeMapping.put("Char", "nchar(" + cib.getDataLen() + ")");
    typeMapping.put("Double", "FLOAT");
    typeMapping.put("DateTime", "datetime");
    typeMapping.put("Text", "NTEXT");
    typeMapping.put("Mediumtext", "NTEXT");

    String crType = (String) typeMapping.get(cib.getType());

    boolean hasAI = false;
    if (cib.getExtra() != null && cib.getExtra().equalsIgnoreCase("auto_increment"))
    {
      crType += " IDENTITY(1,1)";
      hasAI = true;
      // Each auto-increment column overwrites this with the same table-level statement.
      preInsertTable = ("SET IDENTITY_INSERT [" + table + "] ON");
    }
    if (cib.isNull() == false)
    {
      crType += " NOT NULL";
    }
    // Identity columns get no DEFAULT clause at all.
    if (hasAI) {}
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
    // Cleared first so a table without an auto-increment column leaves no identity-insert
    // statement from an earlier table.
    preInsertTable = null;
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
        // Builds a comma-separated list; for columns id and name this gives "create table t (id
        // BIGINT ...,name NVARCHAR(50) ...".
        sql += colon + "" + cib.getField() + " " + colS;
        colon = ",";
        if ((cib.getKey() != null) && (cib.getKey().equalsIgnoreCase("PRI")))
        {
          primaryKeys += colPri + "" + cib.getField() + "";
          colPri = ",";
        }
      }
      sql += ")";
      PreparedStatement pstmt = null;
      SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
      try
      {
        // Drops any existing table with the same name; a failure such as the table not existing is
        // ignored.
        pstmt = sqlConn.getConn().prepareStatement("drop table " + tableName + "");
        pstmt.execute();
      }
      catch (Exception e) {}
      pstmt.close();
      pstmt = sqlConn.getConn().prepareStatement(sql);
      pstmt.execute();
      pstmt.close();
      if (primaryKeys.length() > 0)
      {
        // The key is added afterwards under the name tableName_PRIMARY; keys id and line on table
        // orders give "ALTER TABLE orders ADD CONSTRAINT orders_PRIMARY PRIMARY KEY CLUSTERED
        // (id,line)".
        pstmt = sqlConn.getConn().prepareStatement(
            "ALTER TABLE " + tableName + " ADD CONSTRAINT " + tableName + "_PRIMARY PRIMARY KEY CLUSTERED (" + primaryKeys
                + ")");
        pstmt.execute();
        pstmt.close();
      }
    }
    else
    {
      throw new Exception("Table-Definition for " + tableName + " not found");
    }
  }

  /**
   * Reads a tinyint as a Short and returns a Boolean: 0 gives false, 2 gives true, SQL NULL gives
   * null.
   */
  protected Object getColTinyint(ResultSet rSet, int column) throws Exception
  {
    Object o = rSet.getObject(column);
    Short bd = (Short) o;
    if (bd != null)
    {
      return bd.longValue() != 0;
    }
    return null;
  }

  /**
   * Long values pass through; any other value is treated as a BigDecimal and truncated by
   * longValue, so 12.9 becomes 12.
   */
  protected Object getColLong(ResultSet rSet, int column) throws Exception
  {
    Object o = rSet.getObject(column);
    if (o instanceof Long)
    {
      return (Long) o;
    }
    BigDecimal bd = (BigDecimal) o;
    if (bd != null)
    {
      return new Long(bd.longValue());
    }
    return null;
  }

  /**
   * The PRIMARY index is skipped because createTable has already added the key. Names are prefixed
   * with the table, so index idx1 on orders becomes orders_idx1, and null column entries are left
   * out of the list.
   */
  public void createIndexes(TableInfoBean tib, ConnectionBean conn) throws Exception
  {
    PreparedStatement pstmt = null;
    ArrayList indexes = tib.getBuiltIndexes();
    SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
    for (int i = 0; i < indexes.size(); i++)
    {
      BuiltIndexInfoBean biib = (BuiltIndexInfoBean) indexes.get(i);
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

        String sql = "create " + (biib.isUnique() ? "unique" : "") + " index " + tib.getName() + "_" + biib.getKeyName()
            + " on " + tib.getName() + " (" + columns + ")";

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
   * Runs one ALTER TABLE per foreign key; the reference text is inserted verbatim after
   * "references", so it carries its own table and column syntax.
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
}
