/*
 * Copies table definitions into a PostgreSQL database over JDBC: it opens a server connection,
 * switches to or creates the target database, recreates each table from the definition map, then
 * adds sequences for auto_increment columns, secondary indexes and foreign keys. Each step builds
 * SQL by string concatenation, runs it on the connection held in a SqlConnectionBean, and echoes
 * most statements to standard output. getConnection must run before connectToSchema, because
 * getDbConnection stores host, port, user and password in fields that connectToSchema reads to
 * reopen a connection to the named database. After connectToSchema, auto-commit is off, and
 * closeConnection commits before closing.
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

public class DBDriverPostgreSql extends DBDriverBase {
	/**
	 * Target database name, set by getConnection; connectToSchema compares the connection catalog
	 * against it and uses it when creating the database.
	 */
	private String schema = null;

	/**
	 * This field and the three below are overwritten by every getDbConnection call and read back
	 * by connectToSchema.
	 */
	private String user;

	private String password;

	private String host;

	private int port;

	/**
	 * tableDefs maps a table name to its TableInfoBean. An adder of 1 makes postAutoIncrement
	 * start each sequence one past the column's current maximum.
	 */
	public DBDriverPostgreSql(Hashtable tableDefs) {
		this.tableDefinitions = tableDefs;
		this.nextSequenceAdder = 1;
		this.dbName = "postgresql";
	}

	/**
	 * Lists base tables and views of the fixed public schema, lower-cased; the schema field plays
	 * no part here.
	 */
	public ArrayList listAllTables(ConnectionBean conn) throws Exception {
		ArrayList al = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		try {
			pstmt = sqlConn.getConn().prepareStatement("SELECT table_name FROM information_schema.tables WHERE table_schema = 'public'");
			rs = pstmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String tableName = rs.getString(1);
					al.add(tableName.toLowerCase());
				}
			}
		} finally {
			rs.close();
			pstmt.close();
			rs = null;
			pstmt = null;
		}
		return al;
	}

	/**
	 * Integer.parseInt rejects a non-numeric port with NumberFormatException before any connection
	 * is tried. The returned connection has no database in its URL; connectToSchema replaces it.
	 */
	public ConnectionBean getConnection(String host, String port, String user, String passWord, String schema) throws Exception {
		this.schema = schema;
		Connection sqlConn;
		sqlConn = getDbConnection(host, Integer.parseInt(port), user, passWord, null);
		SqlConnectionBean conn = new SqlConnectionBean(sqlConn);
		return conn;
	}

	public void connectToSchema(ConnectionBean conn, boolean createIfNotExistant, boolean utf8CharSet) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		try {
			// Opens a second connection straight to the target database; a missing or differently
			// named catalog is turned into an exception so that control reaches the create path.
			Connection schemaConn = getDbConnection(this.host, this.port, this.user, this.password, this.schema);
			String cat = schemaConn.getCatalog();
			if (cat == null || !cat.equalsIgnoreCase(this.schema)) {
				throw new Exception("no schema");
			}
			// The server-level connection is closed only after the new one has been checked.
			sqlConn.getConn().close();
			sqlConn.setConn(schemaConn);
		} catch (Exception e) {
			if (!createIfNotExistant) {
				throw e;
			}
			System.out.println("Creating database: " + this.schema);
			try {
				// A failed create, for example when the database already exists, is only logged
				// and the code goes on.
				try (PreparedStatement pstmt = sqlConn.getConn().prepareStatement("create database " + this.schema + " with encoding 'UTF-8'")) {
					pstmt.execute();
				}
			} catch (Exception e1) {
				System.out.println("tried to create database, but did not work: " + e1.getMessage() + ", try to continue...");
			}
			try {
				// Sets the database default so that later sessions return bytea values in escape
				// format instead of hex.
				try (PreparedStatement pstmt = sqlConn.getConn().prepareStatement("alter database " + this.schema + " set bytea_output to 'escape'")) {
					pstmt.execute();
				}
			} catch (Exception ex) {
				System.out.println("tried to set bytea_output to 'escape', but did not work, try to continue...");
			}
			// Reconnects so that the new database and its settings apply to the session.
			sqlConn.getConn().close();
			Connection schemaConn = getDbConnection(this.host, this.port, this.user, this.password, this.schema);
			sqlConn.setConn(schemaConn);
		}
		// Final check shared by both paths; it fails if the reconnect still did not land in the
		// target database.
		String cat = sqlConn.getConn().getCatalog();
		if (cat == null || !cat.equalsIgnoreCase(this.schema)) {
			throw new Exception("Schema " + this.schema + " does not exist");
		}
		// From here on, changes stay pending until a commit such as the one in closeConnection.
		sqlConn.getConn().setAutoCommit(false);
	}

	public void closeConnection(ConnectionBean conn) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		sqlConn.getConn().commit();
		sqlConn.getConn().close();
	}

	private Connection getDbConnection(String dbServer, int dbPort, String user, String password, String schema) throws Exception {
		this.port = dbPort;
		this.user = user;
		this.password = password;
		this.host = dbServer;
		Class.forName("org.postgresql.Driver").newInstance();
		String s = "";
		if (schema != null) {
			s = "/" + schema;
		}
		String cs = "jdbc:postgresql://" + dbServer + ":" + dbPort + s + "?user=" + user + "&password=" + password;
		Connection conn = DriverManager.getConnection(cs);
		// Every new connection uses UNICODE client encoding.
		PreparedStatement statement = conn.prepareStatement("SET CLIENT_ENCODING TO 'UNICODE'");
		statement.execute();
		statement.close();
		return conn;
	}

	/**
	 * Builds a column's type clause. For type "String", length 50, not nullable, default "x" the
	 * result is "VARCHAR (50) NOT NULL default 'x'"; a nullable column without a default gives
	 * "VARCHAR (50) default NULL".
	 */
	private String getCreateColumn(ColumnInfoBean cib) throws Exception {
		Hashtable typeMapping = new Hashtable();
		typeMapping.put("Long", "BIGINT");
		typeMapping.put("String", "VARCHAR (" + cib.getDataLen() + ")");
		typeMapping.put("Integer", "INTEGER");
		typeMapping.put("Binary", "BYTEA");
		typeMapping.put("Longblob", "bytea");
		typeMapping.put("Longtext", "text");
		typeMapping.put("Char", "char(" + cib.getDataLen() + ")");
		typeMapping.put("Double", "float8");
		typeMapping.put("Tinyint", "bool");
		typeMapping.put("Blob", "bytea");
		typeMapping.put("DateTime", "timestamp");
		typeMapping.put("Text", "text");
		typeMapping.put("Mediumtext", "text");

		String crType = (String) typeMapping.get(cib.getType());
		if (cib.isNull() == false) {
			crType += " NOT NULL";
		}
		if (cib.getDefaultValue() != null) {
			// The default is always quoted as a string literal, whatever the column type.
			crType += " default '" + cib.getDefaultValue() + "'";
		} else {
			crType += " default NULL";
		}
		return crType;
	}

	/**
	 * Drops any existing table of that name, creates it from its definition, then adds the primary
	 * key as a separate constraint.
	 */
	public void createTable(String tableName, ConnectionBean conn) throws Exception {
		if (this.tableDefinitions.containsKey(tableName)) {
			TableInfoBean tib = (TableInfoBean) this.tableDefinitions.get(tableName);
			String sql = "create table " + tableName + " (";
			ArrayList cols = tib.getColumns();
			String colon = "";
			String primaryKeys = "";
			String colPri = "";
			for (int i = 0; i < cols.size(); i++) {
				ColumnInfoBean cib = (ColumnInfoBean) cols.get(i);
				String colS = getCreateColumn(cib);
				sql += colon + "" + cib.getField() + " " + colS;
				colon = ",";
				// Several PRI columns build a composite key: id and code give "ALTER TABLE ONLY t
				// ADD CONSTRAINT t_pkey PRIMARY KEY (id,code)".
				if (cib.getKey() != null && cib.getKey().equalsIgnoreCase("PRI")) {
					primaryKeys += colPri + "" + cib.getField() + "";
					colPri = ",";
				}
			}
			sql += ")";
			PreparedStatement pstmt = null;
			SqlConnectionBean sqlConn = (SqlConnectionBean) conn;

			pstmt = sqlConn.getConn().prepareStatement("drop table if exists " + tableName + "");
			pstmt.execute();
			pstmt.close();

			pstmt = sqlConn.getConn().prepareStatement(sql);
			System.out.println(sql);
			pstmt.execute();
			pstmt.close();
			if (primaryKeys.length() > 0) {
				String sql2 = "ALTER TABLE ONLY " + tableName + " ADD CONSTRAINT " + tableName + "_pkey PRIMARY KEY (" + primaryKeys + ")";
				System.out.println(sql2);
				pstmt = sqlConn.getConn().prepareStatement(sql2);
				pstmt.execute();
				pstmt.close();
			}

		} else {
			throw new Exception("Table-Definition for " + tableName + " not found");
		}
	}

	/**
	 * A table absent from the map is skipped without error, unlike in createTable. The sequence
	 * name uses the definition's name, so table "orders" with column "id" gives "orders_id_seq".
	 */
	public void postAutoIncrement(String tableName, ConnectionBean conn) throws Exception {
		if (this.tableDefinitions.containsKey(tableName)) {
			TableInfoBean tib = (TableInfoBean) this.tableDefinitions.get(tableName);
			ArrayList cols = tib.getColumns();
			for (int i = 0; i < cols.size(); i++) {
				ColumnInfoBean cib = (ColumnInfoBean) cols.get(i);
				if ((cib.getExtra() != null) && (cib.getExtra().equalsIgnoreCase("auto_increment"))) {
					PreparedStatement pstmt = null;
					SqlConnectionBean sqlConn = (SqlConnectionBean) conn;

					String seqName = tib.getName() + "_" + cib.getField() + "_seq";
					try {
						String sql = "drop sequence if exists " + seqName;
						System.out.println(sql);
						pstmt = sqlConn.getConn().prepareStatement(sql);
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {

					}

					long startValue = 1;
					String s = "select max(" + cib.getField() + ") from " + tableName;
					pstmt = sqlConn.getConn().prepareStatement(s);
					ResultSet rs = pstmt.executeQuery();
					if (rs != null && rs.next()) {
						// With max(id) of 41 and an adder of 1 the sequence starts at 42. On an
						// empty table max is NULL, getLong returns 0, and the start is 1.
						startValue = rs.getLong(1) + this.nextSequenceAdder;
						// A sum of 0 is raised to 1, the lowest value an ascending sequence with
						// NO MINVALUE accepts.
						if (startValue == 0) {
							startValue = 1L;
						}
					}
					rs.close();
					pstmt.close();

					System.out.println("Creating sequence: " + seqName + ", starting at: " + startValue);
					String sql = "CREATE SEQUENCE " + seqName + " START " + startValue + " " + "INCREMENT BY 1 NO MAXVALUE NO MINVALUE CACHE 1";
					System.out.println(sql);
					pstmt = sqlConn.getConn().prepareStatement(sql);
					pstmt.execute();
					pstmt.close();

					// Linking the column default to nextval makes inserts without an id draw from
					// the sequence.
					sql = "ALTER TABLE " + tableName + " ALTER COLUMN " + cib.getField() + " " + "SET DEFAULT nextval('" + seqName + "'::regclass)";
					System.out.println(sql);
					pstmt = sqlConn.getConn().prepareStatement(sql);
					pstmt.execute();
					pstmt.close();
				}
			}
		}
	}

	public void postTasks(ConnectionBean conn) throws Exception {
		postTasksJbpm(conn);
	}

	/**
	 * Skips the PRIMARY key, since createTable already adds it. Unique key "idx_a" on columns a
	 * and b of table t gives "create unique index t_idx_a on t USING btree (a,b)".
	 */
	public void createIndexes(TableInfoBean tib, ConnectionBean conn) throws Exception {
		PreparedStatement pstmt = null;
		ArrayList indexes = tib.getBuiltIndexes();
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		for (int i = 0; i < indexes.size(); i++) {
			BuiltIndexInfoBean biib = (BuiltIndexInfoBean) indexes.get(i);
			if (!biib.getKeyName().equalsIgnoreCase("PRIMARY")) {
				String columns = "";
				String colon = "";
				for (int j = 0; j < biib.getColumns().size(); j++) {
					// Null column entries are left out, so the comma list holds only real names.
					if (biib.getColumns().get(j) != null) {
						columns += colon + "" + biib.getColumns().get(j) + "";
						colon = ",";
					}
				}

				String sql = "create " + (biib.isUnique() ? "unique" : "") + " index " + tib.getName() + "_" + biib.getKeyName() + " on " + tib.getName()
						+ " USING btree (" + columns + ")";
				System.out.println("Creating index:  " + tib.getName() + "_" + biib.getKeyName());
				System.out.println(sql);
				pstmt = sqlConn.getConn().prepareStatement(sql);
				// The statement is closed even if creation fails; the exception then stops the
				// remaining indexes.
				try {
					pstmt.execute();
				} finally {
					pstmt.close();
					pstmt = null;
				}
			}

		}
	}

	/**
	 * Numeric columns arrive as BigDecimal and are turned into Double; a null value returns null,
	 * and any other non-Double object raises ClassCastException.
	 */
	protected Object getColDouble(ResultSet rSet, int column) throws Exception {
		Object o = rSet.getObject(column);
		if (o != null) {
			if (o instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) o;
				return new Double(bd.doubleValue());
			}
		}
		return (Double) o;
	}

	/**
	 * Adds one foreign key per ConstraintInfoBean; getReference is inserted verbatim after
	 * "references", so it must carry the referenced table and any column list in SQL form. A
	 * failure stops the remaining constraints.
	 */
	public void createConstraints(TableInfoBean tib, ConnectionBean conn) throws Exception {

		ArrayList constraints = tib.getConstraints();
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		for (int i = 0; i < constraints.size(); i++) {
			ConstraintInfoBean cib = (ConstraintInfoBean) constraints.get(i);
			PreparedStatement pstmt = null;

			try {
				String sql = "alter table " + tib.getName() + " add constraint " + "" + cib.getName() + " foreign key (" + cib.getForeignKey()
						+ ") references " + "" + cib.getReference() + "";
				System.out.println(sql);
				pstmt = sqlConn.getConn().prepareStatement(sql);
				pstmt.execute();
			} finally {
				pstmt.close();
				pstmt = null;
			}
		}
	}

	/**
	 * Streams length bytes from the input into the parameter, which suits a bytea column.
	 */
	protected void setBlobInternal(PreparedStatement pstmt, int column, ByteArrayInputStream bais, int length) throws Exception {
		pstmt.setBinaryStream(column, bais, length);
	}

	/**
	 * Returns the raw bytes of a bytea column, or null for SQL NULL.
	 */
	protected byte[] getBlobInternal(ResultSet rSetBlob, int column) throws Exception {
		return rSetBlob.getBytes(column);
	}

	/**
	 * Recreates a sequence on a plain Connection, ignoring drop errors; seqName "s" with 100 gives
	 * "create sequence s START WITH 100". Unlike postAutoIncrement, it attaches the sequence to no
	 * column.
	 */
	protected void createSequence(Connection sqlConn, String seqName, long sequenceNumber) throws Exception {
		PreparedStatement pstmt = null;
		try {
			pstmt = sqlConn.prepareStatement("drop sequence if exists " + seqName);
			pstmt.execute();
		} catch (Exception e) {

		}
		pstmt.close();

		String sql = "create sequence " + seqName + " START WITH " + (sequenceNumber);
		pstmt = sqlConn.prepareStatement(sql);
		System.out.println(sql);
		pstmt.execute();
		pstmt.close();
	}
}
