/*
 * Wraps one JDBC connection to read and change schema details and bookkeeping tables across
 * several database kinds. The kind is a name string read from the first row of NGFSDB by
 * getDatabaseName: "mysql" or "mysqlc", "oracle", "postgresql", "mssql" or "sybase". The index,
 * table, constraint and dialect methods branch on that string, and most build their SQL by
 * concatenation. getSequenceId reserves blocks of ids from a counter row in SEQUENCE_T. The
 * transaction methods act on the shared connection, so beginTransaction must run before commit or
 * abort has anything to group. calcEndId and calcEndIdReverse are pure helpers for stepping
 * through id ranges in batches.
 */
package valdator.autoupdate.common;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DatabaseTools {
	/**
	 * First id of the block most recently reserved by getSequenceId on this instance, or -1 before
	 * any reservation.
	 */
	private long sequenceId = -1;
	private long maxSequence = -1;
	/**
	 * Existence checks and name lookups always use this connection, even in methods that run their
	 * DDL on a separate conn argument.
	 */
	private Connection connection = null;

	public DatabaseTools(Connection connection1) {
		connection = connection1;
	}

	/**
	 * Auto-commit stays off until a caller turns it back on, because commit and rollback here do
	 * not restore it.
	 */
	public void beginTransaction() throws Exception {
		connection.setAutoCommit(false);
	}

	public void commitTransaction() throws Exception {
		connection.commit();
	}

	public void abortTransaction() throws Exception {
		connection.rollback();
	}

	public String getDatabaseName() throws Exception {
		// Only the first row is used. When the table is empty, the loops finish without returning
		// and the exception below is thrown.
		try (PreparedStatement pStmt = getConnection().prepareStatement("select NGFSDBNAME from NGFSDB")) {
			try (ResultSet rSet = pStmt.executeQuery();) {
				while (rSet.next()) {
					String db = rSet.getString(1);
					return db;
				}
			}
		}
		throw new Exception("Could not get database name");
	}

	public long getSequenceId() throws Exception {
		return getSequenceId(1);
	}

	/**
	 * Moves the counter forward by amount and returns the first id of the reserved block. Example:
	 * the counter is 100 and amount is 5, so 105 is written and 101 is returned, and the caller
	 * owns 101 to 105. With amount 1 the result is the old counter plus one.
	 */
	public long getSequenceId(long amount) throws Exception {
		PreparedStatement pstmtS = connection.prepareStatement("select SEQUENCE_ID from SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'");
		ResultSet rsS = pstmtS.executeQuery();
		// The ROI_SEQUENCE row is expected to exist. If it is missing, reading the column on a
		// cursor with no row makes the driver throw an SQLException.
		rsS.next();

		sequenceId = rsS.getLong("SEQUENCE_ID") + amount;
		rsS.close();
		rsS = null;
		pstmtS.close();
		pstmtS = null;
		pstmtS = connection.prepareStatement("update SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT='ROI_SEQUENCE'");
		pstmtS.setLong(1, sequenceId);
		pstmtS.executeUpdate();
		pstmtS.close();
		pstmtS = null;

		// Converts the new counter back to the start of the block: (105 - 5) + 1 = 101.
		sequenceId = (sequenceId - amount) + 1;
		return sequenceId;
	}

	/**
	 * Loads every classobject row into a map keyed by the upper-cased UNIQUENAME, so the lookup
	 * ignores case. If two names differ only in case, the later row overwrites the earlier one.
	 * Returns -1 when no name matches.
	 */
	public long getClassIdFromClassName(String className) throws Exception {
		long classId = -1;

		Hashtable allAtt = new Hashtable();

		PreparedStatement pstmt = connection.prepareStatement("select ID,UNIQUENAME from classobject");
		ResultSet rSet = pstmt.executeQuery();
		while (rSet.next()) {
			Long id = new Long(rSet.getLong(1));
			String name = rSet.getString(2).toUpperCase();
			allAtt.put(name, id);
		}
		rSet.close();
		rSet = null;
		pstmt.close();
		pstmt = null;

		if (allAtt.containsKey(className.toUpperCase())) {
			classId = ((Long) allAtt.get(className.toUpperCase())).longValue();
		}

		return classId;
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Works the same way as the class lookup, but it is limited to the attributes of one class. It
	 * joins databaseobject to attributeobject on id, keys the map by the upper-cased name, and
	 * returns -1 when the name is absent.
	 */
	public long getAttributeIdFromClassIdAndName(long classId, String attributeName) throws Exception {
		long attId = -1;
		Hashtable allAtt = new Hashtable();
		PreparedStatement pStmt = connection.prepareStatement("select " + "  a.id, " + "  a.name " + "from " + "  databaseobject a, " + "  attributeobject b " + "where " + "  a.id = b.id " + "  and " + "  b.class = " + classId);
		ResultSet rs = pStmt.executeQuery();
		if (rs != null)
			while (rs.next()) {
				Long id = new Long(rs.getLong(1));
				String name = rs.getString(2).toUpperCase();
				allAtt.put(name, id);
			}
		rs.close();
		rs = null;
		pStmt.close();
		pStmt = null;

		if (allAtt.containsKey(attributeName.toUpperCase())) {
			attId = ((Long) allAtt.get(attributeName.toUpperCase())).longValue();
		}

		return attId;
	}

	public void addIndex(Connection conn, String tablename, String indexname, String indexcol) throws Exception {
		addIndex(conn, tablename, indexname, indexcol, false);
	}

	/**
	 * Does nothing if any argument is null. Because unique is passed on as a Boolean, an index
	 * that has the same name but different uniqueness counts as absent, and a create is attempted.
	 * The column is passed on as a string column, so on Oracle it is indexed through NLSSORT.
	 */
	public void addIndex(Connection conn, String tablename, String indexname, String indexcol, boolean unique) throws Exception {
		if (conn != null && tablename != null && indexname != null && indexcol != null) {

			// The kind is read through the shared connection, not through conn.
			String db = getDatabaseName();
			if (indexExists(tablename, indexname, unique, db)) {
				System.err.println("Index " + tablename + "." + indexname + "(" + indexcol + ") schon vorhanden");
			} else {
				addIndex(conn, tablename, indexname, indexcol, unique, db, true);
			}
		}
	}

	/**
	 * Wraps the single column and its flag into one-element lists for the multi-column form.
	 */
	public void addIndex(Connection conn, String tablename, String indexname, String indexcol, boolean unique, String db, boolean isStringColumn) throws Exception {
		List<String> indexcols = new ArrayList<String>();
		indexcols.add(indexcol);

		List<Boolean> isStringColumnList = new ArrayList<Boolean>();
		isStringColumnList.add(isStringColumn);

		addIndex(conn, tablename, indexname, indexcols, isStringColumnList, unique, db);

	}

	/**
	 * Builds "create [unique] index NAME on TABLE (c1,c2,...)" for the given kind. Example for
	 * mysql with unique set and columns A and B: "create unique index IX on T (A,B)". When unique
	 * is false, the word is left out. An unrecognized kind runs nothing and raises no error.
	 */
	public void addIndex(Connection conn, String tablename, String indexname, List<String> indexcol, List<Boolean> isStringColumn, boolean unique, String db) throws Exception {
		if (db.equals("mysql") || db.equals("mysqlc")) {
			String sql = "create " + (unique ? "unique" : "") + " index " + indexname + " on " + tablename + " (";
			String colon = "";
			for (String col : indexcol) {
				sql = sql + colon + col;
				colon = ",";
			}
			sql = sql + ")";
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.execute();
			}
		} else if (db.equals("oracle")) {
			// string columns are indexed case-insensitively
			String sql = "create " + (unique ? "unique" : "") + " index " + indexname + " on " + tablename + " (";
			String colon = "";
			// Only Oracle reads the flags. indexcol and isStringColumn are parallel lists, so the
			// flag list needs at least as many entries as the column list. Example: columns NAME
			// and ID with flags true and false give "(NLSSORT (NAME, 'NLS_SORT=BINARY_CI'),ID)".
			for (int i = 0; i < indexcol.size(); i++) {
				String col = indexcol.get(i);
				boolean isStringCol = isStringColumn.get(i);

				sql = sql + colon;
				if (!isStringCol)
					sql = sql + col;
				else
					sql = sql + "NLSSORT (" + col + ", 'NLS_SORT=BINARY_CI')";
				colon = ",";
			}
			sql = sql + ")";
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.execute();
			}
		} else if (db.equals("postgresql")) {
			// PostgreSQL differs only in naming the btree access method explicitly.
			String sql = "create " + (unique ? "unique" : "") + " index " + indexname + " on " + tablename + " USING btree (";
			String colon = "";
			for (String col : indexcol) {
				sql = sql + colon + col;
				colon = ",";
			}
			sql = sql + ")";
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.execute();
			}
		} else if (db.equals("mssql")) {
			String sql = "create " + (unique ? "unique" : "") + " index " + indexname + " on " + tablename + " (";
			String colon = "";
			for (String col : indexcol) {
				sql = sql + colon + col;
				colon = ",";
			}
			sql = sql + ")";
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.execute();
			}
		} else if (db.equals("sybase")) {
			String sql = "create " + (unique ? "unique" : "") + " index " + indexname + " on " + tablename + " (";
			String colon = "";
			for (String col : indexcol) {
				sql = sql + colon + col;
				colon = ",";
			}
			sql = sql + ")";
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.execute();
			}
		}
	}

	/**
	 * Checks for the name with any uniqueness, since null is passed. If the plain name is not
	 * found, it tries the table-prefixed form, so table T and index IX fall back to T_IX. An
	 * unrecognized kind makes the existence check throw before any DDL runs.
	 */
	public void dropIndex(Connection conn, String tablename, String indexname, String indexcol, String db) throws Exception {

		// first check if index exists
		// if not then try with table_index
		if (!indexExistsExact(tablename, indexname, null, db)) {
			if (!indexExistsExact(tablename, tablename + "_" + indexname, null, db)) {
				throw new Exception("Error dropping index, it does not exist: " + tablename + "." + indexname);
			} else {
				indexname = tablename + "_" + indexname;
			}
		}

		if (db.equals("mysql") || db.equals("mysqlc")) {
			// MySQL drops an index through ALTER TABLE on its table. Oracle and PostgreSQL drop it
			// by name alone. SQL Server and Sybase use the table.index form.
			String sql = "ALTER TABLE " + tablename + " DROP INDEX " + indexname;
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.execute();
			}
		} else if (db.equals("oracle")) {
			String sql = "drop index " + indexname;
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.execute();
			}
		} else if (db.equals("postgresql")) {
			String sql = "drop index " + indexname;
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.execute();
			}
		} else if (db.equals("mssql")) {
			String sql = "drop index " + tablename + "." + indexname;
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.execute();
			}
		} else if (db.equals("sybase")) {
			String sql = "drop index " + tablename + "." + indexname;
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.execute();
			}
		}
	}

	/**
	 * Maps the stored kind to a dialect class name. Both MySQL kinds share one dialect, and any
	 * other kind throws.
	 */
	public String getDatabaseDialect() throws Exception {
		String dbName = this.getDatabaseName();

		String dialect = null;

		if (dbName.equals("mysql") || dbName.equals("mysqlc")) {
			dialect = "MySQLDialect";
		} else if (dbName.equals("postgresql")) {
			dialect = "PostgreSQLDialect";
		} else if (dbName.equals("mssql")) {
			dialect = "SQLServerDialect";
		} else if (dbName.equals("sybase")) {
			dialect = "SybaseAnywhereDialect";
		} else if (dbName.equals("oracle")) {
			dialect = "OracleDialect";
		} else {
			throw new Exception("no dialect mapping for database: " + dbName + " found!");
		}
		return dialect;
	}

	public void removeConstraint(Connection conn, String tableName, String columnName, String dbName) throws Exception {
		// Only SQL Server is handled here. Every other kind throws before any SQL is run.
		if (dbName.equals("mssql")) {
			// the name of the default constraint is looked up
			// from the table/column specs before dropping it
			try (PreparedStatement pstmt = conn.prepareStatement("SELECT Name FROM SYS.DEFAULT_CONSTRAINTS WHERE PARENT_OBJECT_ID = OBJECT_ID(?) "
					+ "AND PARENT_COLUMN_ID = (SELECT column_id FROM sys.columns " + "WHERE NAME = ? AND " + "object_id = OBJECT_ID(?))")) {
				pstmt.setString(1, tableName);
				pstmt.setString(2, columnName);
				pstmt.setString(3, tableName);
				try (ResultSet rSet = pstmt.executeQuery();) {
					if (rSet.next()) {
						String constrName = rSet.getString(1);
						// If a row is found but its name is null, nothing is dropped and no error
						// is raised. If there is no row at all, the method throws instead.
						if (constrName != null) {
							try (PreparedStatement pstmtDrop = conn
									.prepareStatement("alter table " + tableName + " drop constraint " + constrName);) {
								pstmtDrop.execute();
							}
						}
					} else {
						throw new Exception("Constraint not found for: " + tableName + "." + columnName);
					}
				}
			}
		} else {
			throw new Exception("database at the moment not supported: " + dbName);
		}
	}

	public boolean tableExists(String tableName, String dbName) throws SQLException {
		boolean exists = false;
		if (dbName.equals("mysql") || dbName.equals("mysqlc")) {
			// MySQL answers through SHOW TABLES LIKE, and any returned row counts as a match.
			try (PreparedStatement pstmt = connection.prepareStatement("show tables like '" + tableName + "'");) {
				try (ResultSet rSet = pstmt.executeQuery();) {
					if (rSet.next()) {
						exists = true;
					}
				}
			}
		} else if (dbName.equals("oracle")) {
			// compare the table name case-insensitively
			try (PreparedStatement pstmt = connection
					.prepareStatement("select table_name from user_tables where upper(table_name) = upper(?)")) {
				pstmt.setString(1, tableName);
				try (ResultSet rSet = pstmt.executeQuery();) {
					if (rSet.next()) {
						exists = true;
					}
				}
			}
		} else if (dbName.equals("sybase") || dbName.equals("postgresql") || dbName.equals("mssql")) {
			// The remaining kinds use JDBC metadata with no catalog or schema filter. The name is
			// matched as the driver stores it, so the caller has to supply the stored case.
			DatabaseMetaData meta = connection.getMetaData();
			try (ResultSet rSet = meta.getTables(null, null, tableName, null);) {
				if (rSet.next()) {
					exists = true;
				}
			}
		} else {
			throw new SQLException("Databasename not defined: " + dbName);
		}

		return exists;
	}

	/**
	 * Checks the exact name first and then the table-prefixed form. Example: table ORDERS and
	 * index IX1 also match ORDERS_IX1. When unique is non-null, it must match the index's
	 * uniqueness.
	 */
	public boolean indexExists(String tableName, String indexName, Boolean unique, String dbName) throws SQLException {
		boolean exists = false;
		exists = indexExistsExact(tableName, indexName, unique, dbName);
		if (!exists) {
			exists = indexExistsExact(tableName, tableName + "_" + indexName, unique, dbName);
		}
		return exists;
	}

	/**
	 * Index names are compared case-insensitively, and a null unique means either kind of index
	 * counts. For Oracle, the query filters user_indexes by index name only, so tableName plays no
	 * part there.
	 */
	public boolean indexExistsExact(String tableName, String indexName, Boolean unique, String dbName) throws SQLException {
		boolean exists = false;
		boolean isUnique = false;
		if (dbName.equals("mysql") || dbName.equals("mysqlc")) {
			try (PreparedStatement pstmt = connection.prepareStatement("show index from " + tableName)) {
				try (ResultSet rSet = pstmt.executeQuery();) {
					while (rSet.next()) {
						String iName = rSet.getString("Key_name");
						if (iName.equalsIgnoreCase(indexName)) {
							// MySQL reports Non_unique as false for unique indexes, so the value
							// is negated.
							isUnique = !rSet.getBoolean("Non_unique");
							exists = true;
							break;
						}
					}
				}
			}
		} else if (dbName.equals("oracle")) {
			// check if we have oracle
			try (PreparedStatement pstmt = connection
					.prepareStatement("select index_name,table_name,uniqueness from user_indexes where upper(index_name) = upper(?)")) {
				pstmt.setString(1, indexName);
				try (ResultSet rSet = pstmt.executeQuery();) {
					if (rSet.next()) {
						String uniqueNes = rSet.getString("UNIQUENESS");
						isUnique = uniqueNes != null && uniqueNes.equalsIgnoreCase("UNIQUE");
						exists = true;
					}
				}
			}
		} else if (dbName.equals("sybase") || dbName.equals("postgresql") || dbName.equals("mssql")) {
			// first search for unique indexes
			DatabaseMetaData meta = connection.getMetaData();
			// The first pass asks for unique indexes only, so a match here also proves uniqueness.
			try (ResultSet rSet = meta.getIndexInfo(null, null, tableName, true, false);) {
				while (rSet.next()) {
					String s = rSet.getString("INDEX_NAME");
					if (s != null) {
						if (s.equalsIgnoreCase(indexName)) {
							exists = true;
							isUnique = true;
							break;
						}
					}
				}
			}
			// The second pass lists all indexes. It only sets exists, so isUnique keeps whatever
			// the first pass found.
			try (ResultSet rSet = meta.getIndexInfo(null, null, tableName, false, false);) {
				while (rSet.next()) {
					String s = rSet.getString("INDEX_NAME");
					if (s != null) {
						if (s.equalsIgnoreCase(indexName)) {
							exists = true;
							break;
						}
					}
				}
			}
		} else {
			throw new SQLException("Databasename not defined: " + dbName);
		}
		// Example: unique is TRUE but the index found is not unique, so the result becomes false.
		if (exists && unique != null) { // check if unique or not
			exists = unique.booleanValue() == isUnique;
		}
		return exists;
	}

	/**
	 * Opens a local PostgreSQL connection and prints whether the lower-cased table name exists.
	 * Lower-casing matches how PostgreSQL stores unquoted identifiers, which the metadata lookup
	 * compares against.
	 */
	public static void main(String[] args) {

		try {
			Class.forName("org.postgresql.Driver").newInstance();
			String cs = "jdbc:postgresql://localhost:5432/roi";
			String dbName = "postgresql";

			System.setProperty("jboss.server.home.dir", "c:\\roi\\jboss\\server\\default");

			try (Connection conn = DriverManager.getConnection(cs, "postgres", "<password>");) {
				DatabaseTools dbTools = new DatabaseTools(conn);
				System.out.println(dbTools.tableExists("ValdatorCoreBackendSettings".toLowerCase(), dbName));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Returns the end of the next batch from startId upward, one past the last id. With maxId 10
	 * and amount 4: start 0 gives 4, start 8 gives 11 so that 10 is still covered, start 10 gives
	 * 11, and start 11 or more gives -1 to mean done.
	 */
	public static long calcEndId(long startId, long maxId, long amount) {
		long newEndId = maxId + 1;
		if (startId > maxId) {
			newEndId = -1;
		} else if ((startId + amount) > maxId) {
			newEndId = maxId + 1;
		} else {
			newEndId = startId + amount;
		}
		return newEndId;
	}

	/**
	 * Mirrors calcEndId going downward, but the end is clamped to minId itself, and a start at or
	 * below minId means done. Example with minId 0 and amount 4: start 10 gives 6, start 2 gives
	 * 0, and start 0 gives -1.
	 */
	public static long calcEndIdReverse(long startId, long minId, long amount) {
		long newEndId = startId;
		if (startId <= minId) {
			newEndId = -1;
		} else if ((startId - amount) < minId) {
			newEndId = minId;
		} else {
			newEndId = startId - amount;
		}
		return newEndId;
	}

}
