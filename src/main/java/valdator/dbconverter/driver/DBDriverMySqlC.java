/*
 * Variant of the MySQL driver that keeps a single connection, switches databases with setCatalog
 * instead of reconnecting, and creates tables with the NDB engine. getConnection stores only the
 * schema name and opens a server connection. connectToSchema selects or creates that schema,
 * checks that the catalog really changed, and turns autocommit off. Its private getCreateColumn
 * and getDbConnection are separate from the parent's private methods of the same names, while
 * driver loading and blob handling are inherited.
 */
package valdator.dbconverter.driver;

import valdator.dbconverter.database.BuiltIndexInfoBean;
import valdator.dbconverter.database.ColumnInfoBean;
import valdator.dbconverter.database.ConstraintInfoBean;
import valdator.dbconverter.database.TableInfoBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DBDriverMySqlC extends DBDriverMySql {

	/**
	 * Own copy of the schema name, set by getConnection and read by connectToSchema; the parent's
	 * connection fields are never filled in by this class.
	 */
	private String schema = null;

	/**
	 * Type names that get no default clause in this class's getCreateColumn; all entries map to
	 * true.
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
	 * The parent constructor stores the table definitions and sets the database name to mysql.
	 */
	public DBDriverMySqlC(Hashtable tableDefs) 
	{
		super(tableDefs);
	}
	
	/**
	 * Behaves as in the parent: SHOW TABLES, first column of each row, lower-cased.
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
	 * Only the schema is remembered; host, port and credentials are used for this connection
	 * alone, since the schema is selected on it later.
	 */
	public ConnectionBean getConnection(String host, String port, String user, String passWord, String schema) throws Exception {
		this.schema = schema;
		
		Connection sqlConn = getDbConnection(host, Integer.parseInt(port), user, passWord);
		
		SqlConnectionBean conn = new SqlConnectionBean(sqlConn);
		return conn;
	}

	/**
	 * Switches the existing connection to the schema with setCatalog. On any failure with
	 * createIfNotExistant true, it creates the database with the chosen charset and collation and
	 * selects it again; otherwise the exception propagates.
	 */
	public void connectToSchema(ConnectionBean conn, boolean createIfNotExistant, boolean utf8CharSet) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		try {
					
			sqlConn.getConn().setCatalog(this.schema);
		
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

				sqlConn.getConn().setCatalog(this.schema);

				pstmt = sqlConn.getConn().prepareStatement("SET FOREIGN_KEY_CHECKS = 0");
				pstmt.execute();
				pstmt.close();
			}
		}
		
		// The catalog is compared case-insensitively to the requested schema, so a selection that
		// did not take effect throws here and leaves autocommit on.
		String cat = sqlConn.getConn().getCatalog();
    	if ( cat != null && cat.equalsIgnoreCase(this.schema) == true ) {
    		sqlConn.getConn().setAutoCommit(false);
    	}
    	else
    	{
    		throw new Exception("Schema " + schema + " does not exist");	
    	}

	}

	/**
	 * Restores foreign key checks, commits and closes, in the same order as the parent.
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
	
	//ohne DB, Zugangsdaten als Parameter
	private Connection getDbConnection (String dbServer, int dbPort, String user, String password) throws Exception {
		String prefix = loadDriver();
		String cs = prefix + dbServer+ ":" + dbPort + 
				"?useUnicode=true";
		Connection dbCon = DriverManager.getConnection(cs, user, password);
		return dbCon;
	}	
	
	/**
	 * Uses the same type mapping as the parent, but the default clause is decided first and
	 * AUTO_INCREMENT is checked separately afterwards. A nullable Text column, for instance,
	 * yields just text, with neither NOT NULL nor a default.
	 */
	private String getCreateColumn(ColumnInfoBean cib) throws Exception {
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
		
		// No Defaults for: Blob, Longblob, Text, Mediumtext, Longtext
		if (noDefaultValue.containsKey(cib.getType()) && noDefaultValue.get(cib.getType()) == true) {
			// no Action
		}
		// Add defaultValue if defined
		else if (cib.getDefaultValue() != null) {
			crType += " default '" + cib.getDefaultValue() + "'";
		} 
		// a NOT NULL column without a default (MySQL 5 and later report none) takes no default clause
		else if (cib.isNull()) {
			crType += " default NULL";
		}
		
		// AUTO_INCREMENT is appended after the default clause, so both can appear. For example, a
		// "Long" column of length 20, not nullable, with no default gives "BIGINT (20) NOT NULL
		// AUTO_INCREMENT".
		if (cib.getExtra() != null && cib.getExtra().equalsIgnoreCase("auto_increment")) {
			crType += " AUTO_INCREMENT";
		}		

		return crType;
	}
	
	/**
	 * Builds and runs CREATE TABLE as the parent does, dropping any existing table of that name
	 * first, but with this class's column rules.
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
			// Whatever engine name the definition holds, the table is created with Engine=NDB.
			if (tib.getEngine().equalsIgnoreCase("innodb")) {
				sql += ") Engine=NDB";
			} else {
				sql += ") Engine=NDB";
			}

			PreparedStatement pstmt = null;
			SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
			try {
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
	 * Creates secondary indexes one statement each, skipping the index named PRIMARY and any null
	 * column entries.
	 */
	public void createIndexes(TableInfoBean tib, ConnectionBean conn) throws Exception {
		PreparedStatement pstmt = null;
		
		ArrayList indexes = tib.getBuiltIndexes();
		
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;

		for (int i = 0; i < indexes.size(); i++) {
			BuiltIndexInfoBean biib = (BuiltIndexInfoBean) indexes.get(i);
			if ( biib.getKeyName().equalsIgnoreCase("PRIMARY") ) continue; 
			String columns = "";
			String colon = "";
			for (int j = 0; j < biib.getColumns().size(); j++) {
				if (biib.getColumns().get(j) != null) {
					columns += colon + biib.getColumns().get(j) + "";
					colon = ",";
				}
			}
			// A unique index on columns a and b of table t reads create unique index idx on t
			// (a,b).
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
	 * Adds each foreign key with its own ALTER TABLE; the first failing statement stops the loop.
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
			
}
