/*
 * Implements the MySQL side of a database converter. It opens a server-level JDBC connection,
 * reconnects to a named schema (creating it on request) and lists tables. It recreates tables,
 * secondary indexes and foreign keys from definitions held in a Hashtable keyed by table name.
 * getConnection must run before connectToSchema, because it stores the host, port, credentials and
 * schema that the reconnect reads. connectToSchema turns foreign key checks and autocommit off,
 * and closeConnection turns the checks back on, commits and closes.
 */
package valdator.dbconverter.driver;

import valdator.dbconverter.database.BuiltIndexInfoBean;
import valdator.dbconverter.database.ColumnInfoBean;
import valdator.dbconverter.database.ConstraintInfoBean;
import valdator.dbconverter.database.TableInfoBean;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DBDriverMySql extends DBDriverBase {

	/**
	 * Connection settings captured by getConnection and read again by connectToSchema to open a
	 * second connection bound to the schema; they stay null until getConnection runs.
	 */
	private String schema = null;
	private String host = null;
	private String port = null;
	private String user = null;
	private String pass = null;
	
	/**
	 * Starts true and is switched off for this instance the first time Blob.free() throws, so
	 * later reads skip the call.
	 */
	private boolean supportsBlobFree = true;
	
	/**
	 * Type names whose columns never receive a default clause in getCreateColumn; every entry maps
	 * to true, so presence in the map is what decides.
	 */
	private static final Map<String, Boolean> noDefaultValue = new HashMap<String, Boolean>();
	static  {
		noDefaultValue.put("Blob", true);
		noDefaultValue.put("Longblob", true);
		noDefaultValue.put("Text", true);
		noDefaultValue.put("Mediumtext", true);
		noDefaultValue.put("Longtext", true);
	}
	
	/**
	 * Keeps the given table definitions, which createTable looks up by table name, and sets the
	 * database name to mysql.
	 */
	public DBDriverMySql(Hashtable tableDefs) 
	{
		super();
		tableDefinitions = tableDefs;
		dbName = "mysql";
	}
	
	/**
	 * Runs SHOW TABLES and returns the first result column of each row, lower-cased, in the order
	 * the server sends them; a schema with no tables gives an empty list.
	 */
	public ArrayList listAllTables(ConnectionBean conn) throws Exception {
		ArrayList al = new ArrayList();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		
		try {
			
			pstmt = sqlConn.getConn().prepareStatement("show tables");
			rs = pstmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String tableName = rs.getString(1);
					al.add(tableName.toLowerCase());
				}
			}
		} 
		finally {
			rs.close();
			pstmt.close();
			
			rs = null; pstmt = null;
		}
		return al;
	}

	/**
	 * Opens a connection to the server without selecting a database and remembers every parameter
	 * for connectToSchema; the port must be a decimal string or Integer.parseInt throws
	 * NumberFormatException.
	 */
	public ConnectionBean getConnection(String host, String port, String user, String passWord, String schema) throws Exception {
		this.schema = schema;
		this.host = host;
		this.port = port;
		this.user = user;
		this.pass = passWord;
		
		Connection sqlConn = getDbConnection(host, Integer.parseInt(port), user, passWord);
		
		SqlConnectionBean conn = new SqlConnectionBean(sqlConn);
		return conn;
	}

	/**
	 * Replaces the connection inside the bean with one bound to the stored schema. If that fails
	 * for any reason and createIfNotExistant is true, the still-open server connection issues
	 * CREATE DATABASE with a utf8_bin or latin1_bin collation, and the reconnect is tried again.
	 * Otherwise the exception propagates. Autocommit is turned off only once the schema connection
	 * is in place, so closeConnection's commit covers the work done through it.
	 */
	public void connectToSchema(ConnectionBean conn, boolean createIfNotExistant, boolean utf8CharSet) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		try {
					
			//Wechsel des Schemas ist in Mysql nicht möglich, also neue Verbindung zum spezifischen Schema
			Connection cSchema = getDbConnection(host, Integer.parseInt(port), user, pass, schema);
			// The new connection is opened before the old one is closed, so a failed reconnect
			// leaves the server connection usable for the create path.
			sqlConn.getConn().close();
			sqlConn.setConn(cSchema);
			
			//Unterdrückt prüfen von Constraints
			PreparedStatement pstmt = sqlConn.getConn().prepareStatement("SET FOREIGN_KEY_CHECKS = 0");
			pstmt.execute();		
			pstmt.close();
			
			pstmt = null;
		} 
		catch (Exception e) {
			if (createIfNotExistant == false) {
				throw e;
			}
			else {
				PreparedStatement pstmt = sqlConn.getConn().prepareStatement(
						"create database " + schema + " character set " + (utf8CharSet ? " utf8 collate=utf8_bin" : " latin1 collate=latin1_bin"));
				pstmt.execute();
				pstmt.close();

				//Wechsel des Schemas ist in Mysql nicht möglich, also neue Verbindung zum spezifischen Schema
				Connection cSchema = getDbConnection(host, Integer.parseInt(port), user, pass, schema);
				sqlConn.getConn().close();
				sqlConn.setConn(cSchema);
				pstmt = sqlConn.getConn().prepareStatement("SET FOREIGN_KEY_CHECKS = 0");
				pstmt.execute();
				pstmt.close();
			}
		}
		sqlConn.getConn().setAutoCommit(false);
	}

	/**
	 * Expects the connection prepared by connectToSchema: restores foreign key checking for the
	 * session, commits, then closes; an exception before the commit leaves the connection open.
	 */
	public void closeConnection(ConnectionBean conn) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		// Aktiviert Prüfung von Constraints wieder
		PreparedStatement pstmt = sqlConn.getConn().prepareStatement("SET FOREIGN_KEY_CHECKS = 1");
		pstmt.execute();		
		pstmt.close();
		pstmt = null;
		
		sqlConn.getConn().commit();
		sqlConn.getConn().close();
	}
	
	//ohne DB
	private Connection getDbConnection (String dbServer, int dbPort, String user, String password) throws Exception {
		String prefix = loadDriver();	
		String cs = prefix + dbServer+ ":" + dbPort + "/" +
				"?useUnicode=true";
		Connection dbCon = DriverManager.getConnection(cs, user, password);
		return dbCon;
	}	
	
	//Für Verbindung auf DB
	private Connection getDbConnection (String dbServer, int dbPort, String user, String password, String schema) throws Exception {
		String prefix = loadDriver();	
		String cs = prefix + dbServer+ ":" + dbPort + "/" + schema + 
				"?useUnicode=true";
		Connection dbCon = DriverManager.getConnection(cs, user, password);
		return dbCon;
	}
	
	protected String loadDriver() {
		boolean isDrizzle = false;
		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		} catch (Exception e) {
			isDrizzle = true;
		}
		
		if (isDrizzle) {
			try {
				Class.forName("org.drizzle.jdbc.DrizzleDriver").newInstance();
			} catch (Exception e) {
				e.printStackTrace();				
			}	
			return "jdbc:mysql:thin://";
		}
		else
		{
			return "jdbc:mysql://";
		}
	}

	
	/**
	 * Maps the column's type name to a MySQL type, inserting getDataLen where the type takes a
	 * length, then appends NOT NULL for non-nullable columns. After that it adds one of
	 * AUTO_INCREMENT, nothing for the no-default types, a quoted default, or default NULL. For
	 * example, a nullable Integer of length 11 with no default and no extra gives int (11) default
	 * NULL.
	 */
	private String getCreateColumn(ColumnInfoBean cib) throws Exception {
		// Rebuilt on each call because several entries embed this column's length.
		Map<String, String> typeMapping = new HashMap<String, String>();
		typeMapping.put("Long", "BIGINT (" + cib.getDataLen() + ")");
		typeMapping.put("String", "VARCHAR (" + cib.getDataLen() + ")");
		typeMapping.put("Integer", "int (" + cib.getDataLen() + ")");
		typeMapping.put("Binary", "BINARY(" + cib.getDataLen() + ")");
		typeMapping.put("Longblob", "longblob");
		typeMapping.put("Longtext", "longtext");
		typeMapping.put("Char", "char (" + cib.getDataLen() + ")");
		typeMapping.put("Double", "double");
		typeMapping.put("Tinyint", "tinyint (" + cib.getDataLen() + ")");
		typeMapping.put("Blob", "blob");
		typeMapping.put("DateTime", "datetime");
		typeMapping.put("Text", "text");
		typeMapping.put("Mediumtext", "mediumtext");
		
		String crType;
		crType = typeMapping.get(cib.getType());

		if (cib.isNull() != true)
			crType += " NOT NULL";
		
		// This heads an else-if chain, so an auto-increment column never gets a default clause.
		if (cib.getExtra() != null && cib.getExtra().equalsIgnoreCase("auto_increment")) {
			crType += " AUTO_INCREMENT";
		}

		// Default-Values - No Defaults for: Blob, Longblob, Text, Mediumtext, Longtext
		else if (noDefaultValue.containsKey(cib.getType()) && noDefaultValue.get(cib.getType()) == true) {
			// no Action
		}
		// Add defaultValue if defined
		else if (cib.getDefaultValue() != null) {
			// The default is wrapped in single quotes as given, so a value of 0 becomes default
			// '0'.
			crType += " default '" + cib.getDefaultValue() + "'";
		} 
		// a NOT NULL column without a default (MySQL 5 and later report none) takes no default clause
		else if (cib.isNull()) {
			crType += " default NULL";
		}

		return crType;
	}
	
	/**
	 * Builds CREATE TABLE from the stored definition: columns in list order, then one PRIMARY KEY
	 * over every column whose key is PRI, then the engine. For an InnoDB table t with id (PRI,
	 * Integer 11, not null, auto_increment) and name (String 50, nullable, no default), the text
	 * is create table t (id int (11) NOT NULL AUTO_INCREMENT,name VARCHAR (50) default NULL,
	 * PRIMARY KEY (id) ) Engine=InnoDB. An unknown table name throws.
	 */
	public void createTable(String tableName, ConnectionBean conn) throws Exception {
		if (tableDefinitions.containsKey(tableName)) {
			TableInfoBean tib = (TableInfoBean) tableDefinitions.get(tableName);
			String sql = "create table " + tableName + " (";
			ArrayList cols = tib.getColumns();
			String colon = "";
			String primaryKeys = "";
			String colPri = "";
			for (int i = 0; i < cols.size(); i++) {
				ColumnInfoBean cib = (ColumnInfoBean) cols.get(i);
				String colS = getCreateColumn(cib);

				sql += colon + cib.getField() + " " + colS;
				colon = ",";
				if (cib.getKey() != null && cib.getKey().equalsIgnoreCase("PRI")) {
					primaryKeys += colPri + cib.getField();
					colPri = ",";
				}
			}

			// Add Primary-Key if exists
			if (primaryKeys.length() > 0) {
				sql += ", PRIMARY KEY (" + primaryKeys + ") ";
			}
			// Only innodb, in any letter case, keeps InnoDB; every other engine name is created as
			// MyISAM.
			if (tib.getEngine().equalsIgnoreCase("innodb")) {
				sql += ") Engine=InnoDB";
			} else {
				sql += ") Engine=MyISAM";
			}

			PreparedStatement pstmt = null;
			SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
			try {
				// Dropping first lets the call be repeated, and any rows in an existing table of
				// that name are lost.
				pstmt = sqlConn.getConn().prepareStatement(("drop table if exists " + tableName + ""));
				pstmt.execute();
				pstmt.close();
				
				pstmt = sqlConn.getConn().prepareStatement(sql);
				pstmt.execute();
			} 
			finally {
				pstmt.close();
				pstmt = null;
			}

		} else {
			throw new Exception("Table-Definition for " + tableName + " not found");
		}
	}
			
	/**
	 * Creates each secondary index with its own statement, in list order; an error stops the loop
	 * and leaves earlier indexes in place.
	 */
	public void createIndexes(TableInfoBean tib, ConnectionBean conn) throws Exception {
		PreparedStatement pstmt = null;
		
		ArrayList indexes = tib.getBuiltIndexes();
		
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;

		for (int i = 0; i < indexes.size(); i++) {
			BuiltIndexInfoBean biib = (BuiltIndexInfoBean) indexes.get(i);
			// The primary key is already declared by createTable, so it is not created again here.
			if ( biib.getKeyName().equalsIgnoreCase("PRIMARY") ) continue; 
			String columns = "";
			String colon = "";
			for (int j = 0; j < biib.getColumns().size(); j++) {
				// Null column entries are skipped without leaving an empty slot or a stray comma
				// in the column list.
				if (biib.getColumns().get(j) != null) {
					columns += colon + biib.getColumns().get(j) + "";
					colon = ",";
				}
			}
			String sql = "create " + (biib.isUnique() ? "unique" : "") + " index " + biib.getKeyName() + " on " + tib.getName() + " (" + columns + ")";
			System.out.println("Creating index:  " + biib.getKeyName());
			
			pstmt = sqlConn.getConn().prepareStatement(sql);
			try {
				pstmt.execute();
			} finally {
				pstmt.close();
				pstmt = null;
			}

		}
	}

	/**
	 * Adds each foreign key with a separate ALTER TABLE built from the stored constraint name,
	 * local columns, referenced table and referenced columns; the first failing statement stops
	 * the loop.
	 */
	public void createConstraints(TableInfoBean tib, ConnectionBean conn) throws Exception {
		ArrayList constraints = tib.getConstraints();
		
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		
		for(int i= 0; i < constraints.size(); i++){
			ConstraintInfoBean cib = (ConstraintInfoBean) constraints.get(i);
			
			PreparedStatement pstmt = null;
			try {
				
				String sql = "alter table " + tib.getName() + " add constraint " + "" + cib.getName() + "" + " foreign key ("
						+ cib.getForeignKey() + ") references " + "" + cib.getReference() + "" + " ("
						+ cib.getReferenceField() + ")";
				pstmt = sqlConn.getConn().prepareStatement(sql);
				pstmt.execute();
			} 
			finally {
				pstmt.close();
				pstmt = null;
			}
		}
	}
			
	/**
	 * Hands the stream and its length straight to the driver's setBlob for the given parameter
	 * index.
	 */
	protected void setBlobInternal(PreparedStatement pstmt, int column, ByteArrayInputStream bais, int length) throws Exception
	{
		pstmt.setBlob(column, bais, length);
		
	}
	
	
	/**
	 * Reads the whole blob into a byte array: null for SQL NULL, an empty array for a zero-length
	 * value, else getBytes from position 1, the first byte under JDBC's one-based indexing. The
	 * length is cast to int, so the value must fit in one array.
	 */
	protected byte [] getBlobInternal(ResultSet rSetBlob, int column) throws Exception
	{
		Blob blob = rSetBlob.getBlob(column);
		if (blob==null)
		{
			return null;
		}
		int len = (int)blob.length();
		byte[] buffer = null;
		if ( len > 0 ) {
			buffer = blob.getBytes(1, len);
		}
		else {
			buffer = new byte[0];
		}

		// Any Throwable from free clears the flag after printing, so the attempt is made at most
		// once per instance after it fails.
		if (supportsBlobFree == true ) {
			try {
				blob.free();
				// Older Drivers do not support Blob.free()
			} catch (Throwable t ) {
				t.printStackTrace();
				System.out.println("Blob free failed, not supported, disabling...");
				supportsBlobFree = false;
			}
		}
		return buffer;

	}


}
