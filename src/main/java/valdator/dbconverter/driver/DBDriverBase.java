/*
 * Copies table rows between databases over JDBC: it reads rows from one table at a time and writes
 * them back as parameterized inserts, using the TableInfoBean definitions held in
 * tableDefinitions. Reading runs through beginSelect, which builds the select list with getFields
 * and opens a cursor shared in instance fields, then hasNext and readRecord for each row, then
 * closeTable. readDbRecord and writeRecord pick a getter or setter by each column's type name, so
 * a row list from one maps by index onto the other. Blob access and several post-copy hooks are
 * left to subclasses.
 */
package valdator.dbconverter.driver;

import valdator.dbconverter.database.BlobInfoBean;
import valdator.dbconverter.database.ColumnInfoBean;
import valdator.dbconverter.database.ConstraintInfoBean;
import valdator.dbconverter.database.TableInfoBean;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

public abstract class DBDriverBase implements DBDriver, Cloneable {

	/**
	 * Maps a table name to its TableInfoBean; postTasksJbpm looks names up lower-cased, the other
	 * methods use the name as given.
	 */
	protected Hashtable		tableDefinitions;
	/**
	 * Column name to BlobInfoBean for the table last passed to getFields; each getFields call
	 * replaces it with a new map.
	 */
	protected Hashtable		blobSelecting;

	/**
	 * The open statement and cursor for the table being read; beginSelect sets them, hasNext and
	 * readRecord use them, and closeTable releases them, so one instance reads one table at a
	 * time.
	 */
	protected PreparedStatement	globalPrepareStatement	= null;
	protected ResultSet			globalResultSet			= null;
	protected String				currentTableName;
	/**
	 * An extra statement put in front of the next insert, joined with "; "; writeRecord clears it,
	 * so it applies to one insert only.
	 */
	protected String				preInsert				= null;
	/**
	 * Every name handed out by getIndexName, kept for the life of the instance and shared by
	 * clones.
	 */
	protected Hashtable			indexNames				= new Hashtable();
	/**
	 * Added to each jbpm table's maximum id before postTasksJbpm picks the sequence start.
	 */
	protected int				nextSequenceAdder		= 0;

	DBDriver					otherDriver				= null;
	/**
	 * Chooses the lookup query in tableExists; any value other than the six names it tests raises
	 * an SQLException there.
	 */
	protected String				dbName					= null;
	protected ConnectionBean		myConnection			= null;

	/**
	 * Only the first part of a composite id is used, so "ORDER_ID,LINE_NO" gives "ORDER_ID". An id
	 * of "none" in any case returns -1 without a query, the same value beginSelect treats as "no
	 * range".
	 */
	public long getMinValue(TableInfoBean table, ConnectionBean conn) throws Exception {
		String idF = table.getIdField();
		if (idF.indexOf(",") != -1) {
			idF = idF.substring(0, idF.indexOf(","));
		}
		if (idF.equalsIgnoreCase("none")) {
			return -1;
		}
		return getMinValueImpl(table, idF, conn);
	}

	public ConnectionBean getMyConnection() {
		return myConnection;
	}

	public void setMyConnection(ConnectionBean myConnection) {
		this.myConnection = myConnection;
	}

	public void setOtherDriver(DBDriver otherDriver) {
		this.otherDriver = otherDriver;
	}

	/**
	 * Reads the ROI_SEQUENCE counter, adds one and stores the result; a stored 41 returns 42 and
	 * leaves 42 in the table. The read and the update are separate statements on the caller's
	 * connection. If no row matches, the getLong call after a false next() fails.
	 */
	public long getSequenceId(ConnectionBean conn) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		Connection connection = sqlConn.getConn();
		long sequenceId = 0;
		try (PreparedStatement pstmtS = connection.prepareStatement("select SEQUENCE_ID from SEQUENCE_T where SEQUENCE_IDENT=\'ROI_SEQUENCE\'")) {
			try (ResultSet rsS = pstmtS.executeQuery()) {
				rsS.next();
				sequenceId = rsS.getLong("SEQUENCE_ID") + 1;
			}
		}
		try (PreparedStatement pstmtS = connection.prepareStatement("update SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT=\'ROI_SEQUENCE\'")) {
			pstmtS.setLong(1, sequenceId);
			pstmtS.executeUpdate();
		}
		return sequenceId;
	}

	/**
	 * Same id handling as getMinValue: first field of a composite id, and -1 with no query for
	 * "none".
	 */
	public long getMaxValue(TableInfoBean table, ConnectionBean conn) throws Exception {
		String idF = table.getIdField();
		if (idF.indexOf(",") != -1) {
			idF = idF.substring(0, idF.indexOf(","));
		}
		if (idF.equalsIgnoreCase("none")) {
			return -1;
		}
		return getMaxValueImpl(table, idF, conn);
	}

	/**
	 * Reserves and returns a name not handed out before by appending _1, _2 and so on. Three calls
	 * with "IDX" give "IDX", "IDX_1" and "IDX_2". Names are compared case-sensitively.
	 */
	public String getIndexName(String name) {
		int numb = 1;
		String n = name;
		while (indexNames.containsKey(n) == true) {
			n = name + "_" + (numb);
			numb++;
		}
		indexNames.put(n, "");
		return n;
	}

	/**
	 * Returns the raw id field, which may still be comma-separated or "none"; an undefined table
	 * raises an exception.
	 */
	protected String getIdField(String tableName) throws Exception {
		if (tableDefinitions.containsKey(tableName)) {
			TableInfoBean tib = (TableInfoBean) tableDefinitions.get(tableName);
			return tib.getIdField();
		}
		throw new Exception("Table-Definition for " + tableName + " not found");
	}

	/**
	 * Builds the comma-separated select list and, as a side effect, replaces blobSelecting with
	 * one entry per Blob or Longblob column. readDbRecord relies on that map, so it must run
	 * before rows of this table are read. A table with the id field "none" has no key to fetch a
	 * blob by, so its blob columns stay in the select list and get no entry.
	 */
	protected String getFields(String tableName) throws Exception {
		if (tableDefinitions.containsKey(tableName)) {
			TableInfoBean tib = (TableInfoBean) tableDefinitions.get(tableName);
			blobSelecting = new Hashtable();
			ArrayList cols = tib.getColumns();
			String sRet = "";
			String colon = "";
			// For columns ID Long, DATA Blob and NAME String with id field "ID", this returns
			// "ID,NAME" and puts DATA in blobSelecting; with id field "none" it returns
			// "ID,DATA,NAME".
			for (int i = 0; i < cols.size(); i++) {
				ColumnInfoBean col = (ColumnInfoBean) cols.get(i);
				if ((col.getType().equalsIgnoreCase("Blob") || col.getType().equalsIgnoreCase("Longblob")) && !tib.getIdField().equalsIgnoreCase("none")) {
					BlobInfoBean bib = new BlobInfoBean();
					bib.setCol(col);
					bib.setTable(tib);
					bib.setIdField(tib.getIdField());
					blobSelecting.put(col.getField(), bib);
				} else {
					sRet = sRet + colon + col.getField();
					colon = ",";
				}
			}
			return sRet;
		}
		throw new Exception("Table-Definition for " + tableName + " not found");
	}

	/**
	 * A Long passes through and a BigInteger is narrowed with longValue, which keeps only its low
	 * 64 bits. SQL NULL stays null, and any other type throws ClassCastException.
	 */
	protected Object getColLong(ResultSet rSet, int column) throws Exception {
		Object o = rSet.getObject(column);
		if (o != null) {
			if (o instanceof Long) {
				return (Long) o;
			}
			BigInteger bi = (BigInteger) o;
			return bi.longValue();
		}
		return o;
	}

	/**
	 * A non-null value that is not a String throws ClassCastException.
	 */
	protected Object getColString(ResultSet rSet, int column) throws Exception {
		Object o = rSet.getObject(column);
		return (String) o;
	}

	/**
	 * A Long is cut to int by a cast that keeps the low 32 bits, so 4294967297L becomes 1. Any
	 * type other than Integer or Long fails the cast.
	 */
	protected Object getColInteger(ResultSet rSet, int column) throws Exception {
		Object o = rSet.getObject(column);
		if (o != null) {
			if (o instanceof Integer) {
				return (Integer) o;
			}
			Long l = (Long) o;
			return new Integer((int) l.longValue());
		}
		return o;
	}

	/**
	 * Delegates to getColBlob; subclasses can override it apart from the Blob case.
	 */
	protected Object getColLongblob(ResultSet rSet, BlobInfoBean bib, Connection sqlConn) throws Exception {
		return getColBlob(rSet, bib, sqlConn);
	}

	/**
	 * Fetches one blob with its own query, keyed on every id field of the outer cursor's current
	 * row. Those id columns are in the select list, because getFields leaves out only blob
	 * columns. With id "A,B", A=7 and B="x", the query is "select DATA from T where A = 7 and B =
	 * ?" with "x" bound as the first parameter. A non-string key is written into the SQL through
	 * its toString form.
	 */
	protected Object getColBlob(ResultSet rSet, BlobInfoBean bib, Connection sqlConn) throws Exception {
		String[] idFields = bib.getIdField().split(",");
		String subSel = "select " + bib.getCol().getField() + " from " + bib.getTable().getName() + " where ";
		String and = "";
		// string key values are bound as parameters
		ArrayList stringParams = new ArrayList();
		for (int i = 0; i < idFields.length; i++) {
			// Parts equal to "none" are skipped, and " and " is placed only between conditions
			// that were added.
			if (idFields[i].equalsIgnoreCase("none") == false) {
				Object o = rSet.getObject(idFields[i]);
				if (o instanceof String) {
					subSel = subSel + and + idFields[i] + " = ?";
					stringParams.add(o);
				} else {
					subSel = subSel + and + idFields[i] + " = " + o;
				}
				and = " and ";
			}
		}

		PreparedStatement pstmt = sqlConn.prepareStatement(subSel);
		for (int i = 0; i < stringParams.size(); i++) {
			pstmt.setString(i + 1, (String) stringParams.get(i));
		}
		ResultSet rSetBlob = pstmt.executeQuery();
		// The blob is read from column 1 of the sub-query, which selects only the blob column.
		rSetBlob.next();
		byte[] buffer = getBlobInternal(rSetBlob, 1);
		rSetBlob.close();
		pstmt.close();
		return buffer;
	}

	/**
	 * Binary columns come from the select list as raw bytes, not through a sub-query like blobs.
	 */
	protected Object getColBinary(ResultSet rSet, int column) throws Exception {
		return rSet.getBytes(column);
	}

	protected Object getColLongtext(ResultSet rSet, int column) throws Exception {
		return rSet.getString(column);
	}

	protected Object getColChar(ResultSet rSet, int column) throws Exception {
		return rSet.getString(column);
	}

	/**
	 * A non-null value that is not a Double throws ClassCastException.
	 */
	protected Object getColDouble(ResultSet rSet, int column) throws Exception {
		Object o = rSet.getObject(column);
		return (Double) o;
	}

	/**
	 * A Boolean passes through. A Number is true only when its intValue is exactly 1, so 2 and -1
	 * give false, and 1.7 gives true because intValue truncates it to 1. Any other type raises an
	 * exception.
	 */
	protected Object getColTinyint(ResultSet rSet, int column) throws Exception {
		Object o = rSet.getObject(column);
		if (o == null) {
			return (Boolean) null;
		}
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		if (o instanceof Number) {
			return ((Number) o).intValue() == 1;
		}
		throw new Exception("Unknown object type: " + o.getClass().getName() + " (not boolean)");
	}

	protected Object getColDateTime(ResultSet rSet, int column) throws Exception {
		return rSet.getTimestamp(column);
	}

	protected Object getColText(ResultSet rSet, int column) throws Exception {
		return rSet.getString(column);
	}

	protected Object getColMediumtext(ResultSet rSet, int column) throws Exception {
		return rSet.getString(column);
	}

	/**
	 * Turns the current row into a list with one value per defined column, in definition order.
	 * The select list from getFields leaves out Blob and Longblob columns that have a BlobInfoBean,
	 * so colCounter advances only for the other columns. Each such blob is fetched by its own query
	 * instead, using the BlobInfoBean that getFields stored under the column name.
	 */
	protected ArrayList readDbRecord(ResultSet resultSet, String tableName, Connection sqlConn) throws Exception {
		TableInfoBean tib = (TableInfoBean) tableDefinitions.get(tableName);
		ArrayList cols = tib.getColumns();
		ArrayList alRet = new ArrayList();
		// colCounter is the 1-based JDBC position in the select list and moves apart from i. For
		// ID Long, DATA Blob (with a BlobInfoBean) and NAME String, ID reads position 1, DATA
		// comes from a sub-query, and NAME reads position 2.
		int colCounter = 1;
		for (int i = 0; i < cols.size(); i++) {
			ColumnInfoBean col = (ColumnInfoBean) cols.get(i);
			String t = col.getType();
			Object value = null;
			try {
				if (t.equalsIgnoreCase("Long")) {
					value = getColLong(resultSet, colCounter);
					colCounter++;
				} else if (t.equalsIgnoreCase("String")) {
					value = getColString(resultSet, colCounter);
					colCounter++;
				} else if (t.equalsIgnoreCase("Integer")) {
					value = getColInteger(resultSet, colCounter);
					colCounter++;
				} else if (t.equalsIgnoreCase("Longblob")) {
					BlobInfoBean bib = (BlobInfoBean) blobSelecting.get(col.getField());
					// The lookup is null when the table's id field is "none"; then the blob is in
					// the select list and is read at colCounter.
					if (bib != null) {
						value = getColLongblob(resultSet, bib, sqlConn);
					} else {
						value = getBlobInternal(resultSet, colCounter);
						colCounter++;
					}
				} else if (t.equalsIgnoreCase("Binary")) {
					value = getColBinary(resultSet, colCounter);
					colCounter++;
				} else if (t.equalsIgnoreCase("Longtext")) {
					value = getColLongtext(resultSet, colCounter);
					colCounter++;
				} else if (t.equalsIgnoreCase("Char")) {
					value = getColChar(resultSet, colCounter);
					colCounter++;
				} else if (t.equalsIgnoreCase("Double")) {
					value = getColDouble(resultSet, colCounter);
					colCounter++;
				} else if (t.equalsIgnoreCase("Tinyint")) {
					value = getColTinyint(resultSet, colCounter);
					colCounter++;
				} else if (t.equalsIgnoreCase("Blob")) {
					BlobInfoBean bib = (BlobInfoBean) blobSelecting.get(col.getField());
					if (bib != null) {
						value = getColBlob(resultSet, bib, sqlConn);
					} else {
						value = getBlobInternal(resultSet, colCounter);
						colCounter++;
					}
				} else if (t.equalsIgnoreCase("DateTime")) {
					value = getColDateTime(resultSet, colCounter);
					colCounter++;
				} else if (t.equalsIgnoreCase("Text")) {
					value = getColText(resultSet, colCounter);
					colCounter++;
				} else if (t.equalsIgnoreCase("Mediumtext")) {
					value = getColMediumtext(resultSet, colCounter);
					colCounter++;
				} else {
					// An unknown type name stops the whole row; writeRecord rejects the same
					// names.
					throw new Exception("Column type: " + t + " is not defined");
				}
			} catch (Exception e) {
				System.err.println("Error loading column value: " + col.getField() + ", " + col.getType() + " of table: " + tableName + ", row: " + resultSet.getRow());
				throw e;
			}
			alRet.add(value);
		}
		return alRet;
	}

	/**
	 * Progress defaults: all three values are zero and supportSpecialProgress returns false,
	 * unless a subclass overrides them.
	 */
	public long getProgressMin() {
		return 0;
	}

	public long getProgressMax() {
		return 0;
	}

	public long getProgressCurrent() {
		return 0;
	}

	public boolean supportSpecialProgress() {
		return false;
	}

	/**
	 * Runs "select min(id) from table" with both names written into the SQL. On an empty table MIN
	 * gives SQL NULL, and JDBC getLong maps NULL to 0, so the result is 0.
	 */
	public long getMinValueImpl(TableInfoBean table, String idField, ConnectionBean conn) throws Exception {
		long value = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		try {
			String s = "select min(" + idField + ") from " + table.getName();
			pstmt = sqlConn.getConn().prepareStatement(s);
			rs = pstmt.executeQuery();
			if (rs == null) {
				throw new Exception("Nothing selected: " + s);
			}
			if (rs.next()) {
				value = rs.getLong(1);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			pstmt.close();
			rs = null;
			pstmt = null;
		}
		return value;
	}

	/**
	 * Mirrors getMinValueImpl with max; an empty table also gives 0 through getLong's NULL
	 * mapping.
	 */
	public long getMaxValueImpl(TableInfoBean table, String idField, ConnectionBean conn) throws Exception {
		long value = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		try {
			String s = "select max(" + idField + ") from " + table.getName();
			pstmt = sqlConn.getConn().prepareStatement(s);
			rs = pstmt.executeQuery();
			if (rs == null) {
				throw new Exception("Nothing selected: " + s);
			}
			if (rs.next()) {
				value = rs.getLong(1);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			pstmt.close();
			rs = null;
			pstmt = null;
		}
		return value;
	}

	/**
	 * getFields runs before the query, so blobSelecting matches this table when readRecord
	 * follows. A from of -1 selects every row. Otherwise the range is half-open on the first id
	 * field: from 100 and to 200 on "ID,SUB" add "where ID>=100 and ID < 200". Each call replaces
	 * the shared statement and cursor, and closeTable is what releases them.
	 */
	public void beginSelect(long from, long to, String tableName, ConnectionBean conn) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		currentTableName = tableName;
		String fields = getFields(tableName);
		String idField = getIdField(tableName);
		if (idField.indexOf(",") != -1) {
			idField = idField.substring(0, idField.indexOf(","));
		}
		String sql = null;
		if (from == -1) {
			sql = "select " + fields + " from " + tableName;
		} else {
			sql = "select " + fields + " from " + tableName + " where " + idField + ">=" + from + " and " + idField + " < " + to;
		}
		globalPrepareStatement = sqlConn.getConn().prepareStatement(sql);
		globalResultSet = globalPrepareStatement.executeQuery();
	}

	/**
	 * Advances the shared cursor; call it before every readRecord, including the first, because
	 * readRecord reads the current row without moving.
	 */
	public boolean hasNext() throws Exception {
		return globalResultSet.next();
	}

	/**
	 * Nulls both fields after closing them, so a second call does nothing.
	 */
	public void closeTable() throws Exception {
		if (globalResultSet != null) {
			globalResultSet.close();
			globalResultSet = null;
		}
		if (globalPrepareStatement != null) {
			globalPrepareStatement.close();
			globalPrepareStatement = null;
		}
	}

	/**
	 * Blob sub-queries run on the same JDBC connection that holds the open cursor.
	 */
	public ArrayList readRecord(ConnectionBean conn) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;

		ArrayList al = readDbRecord(globalResultSet, currentTableName, sqlConn.getConn());
		return al;
	}

	/**
	 * values are matched to the table's columns by index, in the order readDbRecord produces.
	 * Three columns ID, DATA and NAME give "insert into T (ID,DATA,NAME) values (?,?,?)".
	 */
	public void writeRecord(ArrayList values, String tableName, ConnectionBean conn) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		TableInfoBean tib = (TableInfoBean) tableDefinitions.get(tableName);
		ArrayList cols = tib.getColumns();
		String sep = "";
		String sql = "insert into " + tableName + " (";
		if (preInsert != null) {
			sql = preInsert + "; " + sql;
		}
		// Cleared before the insert runs, so a failed insert does not carry the prefix over to the
		// next call.
		preInsert = null;
		String q = ") values (";
		String colon = "";
		for (int i = 0; i < cols.size(); i++) {
			ColumnInfoBean cib = (ColumnInfoBean) cols.get(i);
			sql = sql + colon + "" + cib.getField() + "";
			q = q + colon + "?";
			colon = ",";
		}
		sql = sql + q + ")";
		StringBuffer statVals = new StringBuffer();
		try {
			try (PreparedStatement pstmt = sqlConn.getConn().prepareStatement(sql)) {
				for (int i = 0; i < cols.size(); i++) {
					ColumnInfoBean col = (ColumnInfoBean) cols.get(i);
					String t = col.getType();
					Object value = values.get(i);
					// Collects "index=value" pairs only for the error message printed in the catch
					// below.
					statVals.append(i + "=" + value + ", ");
					if (t.equalsIgnoreCase("Long")) {
						// The cast requires a Long; an Integer in a Long column throws
						// ClassCastException.
						pstmt.setObject(i + 1, (Long) value, Types.BIGINT);
					} else if (t.equalsIgnoreCase("String") || t.equalsIgnoreCase("Text") || t.equalsIgnoreCase("Longtext") || t.equalsIgnoreCase("Char")
							|| t.equalsIgnoreCase("Mediumtext")) {
						if (value != null) {
							String s = (String) value;
							s = s.replaceAll("\\x00", ""); // strip NUL characters
							pstmt.setString(i + 1, s);
						} else {
							pstmt.setString(i + 1, null);
						}
					} else if (t.equalsIgnoreCase("Integer")) {
						pstmt.setObject(i + 1, (Integer) value, Types.INTEGER);
					} else if (t.equalsIgnoreCase("Tinyint")) {
						setColTinyint(pstmt, i + 1, value);
					} else if (t.equalsIgnoreCase("Longblob") || t.equalsIgnoreCase("Blob")) {
						if (value != null) {
							byte[] buffer = (byte[]) value;
							// The subclass gets a stream over the bytes and their length; a null
							// value reaches it as a null stream with size 0.
							setBlobInternal(pstmt, i + 1, new ByteArrayInputStream(buffer), buffer.length);
						} else {
							setBlobInternal(pstmt, i + 1, null, 0);
						}
					} else if (t.equalsIgnoreCase("Binary")) {
						pstmt.setBytes(i + 1, (byte[]) value);
					} else if (t.equalsIgnoreCase("Double")) {
						pstmt.setObject(i + 1, (Double) value, Types.DOUBLE);
					} else if (t.equalsIgnoreCase("DateTime")) {
						if (value != null) {
							pstmt.setTimestamp(i + 1, (Timestamp) value);
						} else {
							pstmt.setTimestamp(i + 1, null);
						}
					} else {
						throw new Exception("Column type: " + t + " is not defined");
					}
				}
				pstmt.execute();
			}
		} catch (Exception e) {
			// Prints the full SQL with the values bound so far, then rethrows the same exception.
			System.err.println("Error-Statement: " + sql + ", " + statVals);
			throw e;
		}
	}

	/**
	 * The default binds the value as-is; subclasses can convert it first.
	 */
	protected void setColTinyint(PreparedStatement pstmt, int column, Object value) throws Exception {
		pstmt.setObject(column, value);
	}

	/**
	 * Database-specific blob binding; besides real data it must accept a null stream with size 0.
	 */
	protected abstract void setBlobInternal(PreparedStatement ppstmt, int column, ByteArrayInputStream value, int size) throws Exception;

	/**
	 * Database-specific blob read; it is called on the main cursor at a select-list position and
	 * on a sub-query cursor at column 1.
	 */
	protected abstract byte[] getBlobInternal(ResultSet rSet, int column) throws Exception;

	public void beginTransaction(ConnectionBean conn) throws Exception {
	}

	/**
	 * Commits the caller's connection; under JDBC, commit needs auto-commit to be off.
	 */
	public void endTransaction(ConnectionBean conn) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		sqlConn.getConn().commit();
	}

	/**
	 * Drops each defined constraint by name. An error on one drop is ignored so the rest are still
	 * tried, and an undefined table only prints a message.
	 */
	public void dropConstraints(ConnectionBean conn, String tableName) throws Exception {
		TableInfoBean tib = (TableInfoBean) tableDefinitions.get(tableName);
		if (tib != null) {
			ArrayList constraints = tib.getConstraints();
			SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
			for (int i = 0; i < constraints.size(); i++) {
				ConstraintInfoBean cib = (ConstraintInfoBean) constraints.get(i);
				PreparedStatement pstmt = null;
				try {
					String sql = "alter table " + tib.getName() + " drop constraint " + cib.getName();
					try {
						pstmt = sqlConn.getConn().prepareStatement(sql);
						pstmt.execute();
						pstmt.close();
						pstmt = null;
					} catch (Exception e) {
					}
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
					pstmt = null;
				}
			}
		} else {
			System.out.println("Table: " + tableName + " not defined");
		}
	}

	public void postAutoIncrement(String tableName, ConnectionBean conn) throws Exception {
	}

	public void postTasks(ConnectionBean conn) throws Exception {
	}

	/**
	 * Finds the start value for hibernate_sequence: for each listed table whose name starts with
	 * "jbpm_" in any case, it takes the max of the first id field plus nextSequenceAdder and keeps
	 * the largest, with 1 as the floor. With maxima 40 and 75 and an adder of 10, the start is 85.
	 * An empty table counts as 0 plus the adder, since getLong maps NULL to 0.
	 */
	protected void postTasksJbpm(ConnectionBean conn) throws Exception {
		String sql;
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		ArrayList al = listAllTables(conn);
		long sequenceNumber = 1;
		ResultSet rs;
		PreparedStatement pstmt = null;
		boolean found = false;
		for (int i = 0; i < al.size(); i++) {
			String tableName = (String) al.get(i);
			if (tableName.toLowerCase().startsWith("jbpm_")) {
				// found is set even when no definition exists, so a sequence is still created,
				// possibly at 1.
				found = true;
				TableInfoBean tib = (TableInfoBean) tableDefinitions.get(tableName.toLowerCase());
				if (tib != null) {
					String idF = tib.getIdField();
					if ((idF != null) && (idF.equals("NONE") == false)) {
						if (idF.indexOf(",") != -1) {
							idF = idF.substring(0, idF.indexOf(","));
						}
						sql = "select max(" + idF + ") from " + tableName;
						pstmt = sqlConn.getConn().prepareStatement(sql);
						rs = pstmt.executeQuery();
						if (rs != null) {
							if (rs.next()) {
								long seqN = rs.getLong(1) + nextSequenceAdder;
								if (seqN > sequenceNumber) {
									sequenceNumber = seqN;
								}
							}
							rs.close();
						}
						pstmt.close();
					}
				}
			}
		}
		if (found == false) {
			System.out.println("No JBPM table definitions found, not creating hibernate_sequence");
			return;
		}
		System.out.println("Creating sequence: hibernate_sequence, " + sequenceNumber);
		createSequence(sqlConn.getConn(), "hibernate_sequence", sequenceNumber);
	}

	/**
	 * Empty by default, so postTasksJbpm creates nothing unless a subclass implements this.
	 */
	protected void createSequence(Connection sqlConn, String seqName, long sequenceNumber) throws Exception {
	}

	public void optimizieTable(TableInfoBean tib, ConnectionBean conn) throws Exception {
	}

	/**
	 * MySQL and Oracle are queried with the name written into the SQL, and Oracle compares it
	 * upper-cased. Sybase, PostgreSQL and MSSQL use DatabaseMetaData.getTables with no catalog or
	 * schema, so a match in any schema counts.
	 */
	public boolean tableExists(String tableName, ConnectionBean conn) throws Exception {
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		Connection connection = sqlConn.getConn();
		boolean exists = false;
		if (dbName.equals("mysql") || dbName.equals("mysqlc")) {
			try (PreparedStatement pstmt = connection.prepareStatement("show tables like \'" + tableName + "\'")) {
				try (ResultSet rSet = pstmt.executeQuery()) {
					if (rSet.next()) {
						exists = true;
					}
				}
			}
		} else if (dbName.equals("oracle")) {
			try (PreparedStatement pstmt = connection.prepareStatement("select table_name from user_tables where upper(table_name) = upper('" + tableName + "')")) {
				try (ResultSet rSet = pstmt.executeQuery()) {
					if (rSet.next()) {
						exists = true;
					}
				}
			}
		} else if (dbName.equals("sybase") || dbName.equals("postgresql") || dbName.equals("mssql")) {
			DatabaseMetaData meta = connection.getMetaData();
			try (ResultSet rSet = meta.getTables(null, null, tableName, null)) {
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
	 * Object.clone makes a shallow copy, so the clone shares the Hashtables, connection and cursor
	 * fields with the original until it reassigns them.
	 */
	public DBDriver clone() throws CloneNotSupportedException {
		return (DBDriver) super.clone();
	}

}
