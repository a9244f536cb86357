/*
 * Acts as the Oracle driver for the converter. It opens JDBC thin connections and builds DDL for
 * tables, indexes, foreign keys, sequences and helper functions, using table definitions kept in a
 * Hashtable keyed by table name. It also turns Oracle NUMBER values into Java wrapper types. Call
 * getConnection first: it only records the connection settings. connectToSchema then opens the
 * real connection with auto-commit off, and closeConnection commits. postAutoIncrement reads each
 * auto-increment column's current maximum, so it follows createTable.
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class DBDriverOracle extends DBDriverBase
{
	/**
	 * Set by getConnection and used as the service name in the JDBC URL when connectToSchema
	 * reconnects.
	 */
	private String schema = null;
	/**
	 * Each getDbConnection call records user, password, host and port here, so connectToSchema can
	 * reopen a connection with the same settings.
	 */
	private String user;
	private String password;
	private String host;
	private int port;

	/**
	 * tableDefs maps a table name to its TableInfoBean. createTable and postAutoIncrement look
	 * names up here. A nextSequenceAdder of 1 starts sequences one above the existing maximum.
	 */
	public DBDriverOracle(Hashtable tableDefs)
	{
		this.tableDefinitions = tableDefs;
		this.nextSequenceAdder = 1;
		this.dbName = "oracle";
	}

	@Override
	public ArrayList listAllTables(ConnectionBean conn) throws Exception
	{
		ArrayList al = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		try
		{
			// user_objects lists only objects the connected user owns. Its first column is the
			// object name, which is lowercased before it is returned.
			String sql = "select * from user_objects where object_type = 'TABLE'";
			pstmt = sqlConn.getConn().prepareStatement(sql);
			rs = pstmt.executeQuery();
			if (rs != null)
			{
				while (rs.next())
				{
					String tableName = rs.getString(1);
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

	@Override
	public ConnectionBean getConnection(String host, String port, String user, String passWord, String schema)
			throws Exception
	{
		// getDbConnection receives a null schema, so it records settings and loads the driver but
		// returns null. The returned bean therefore holds no live connection yet.
		this.schema = schema;
		Connection sqlConn = getDbConnection(host, Integer.parseInt(port),
				user, passWord, null);
		SqlConnectionBean conn = new SqlConnectionBean(sqlConn);
		return conn;
	}

	@Override
	public void connectToSchema(ConnectionBean conn,
			boolean createIfNotExistant, boolean utf8CharSet) throws Exception
	{
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		// Uses the values recorded by the earlier getConnection, so that call must come first on
		// this instance.
		Connection schemaConn = getDbConnection(this.host, this.port,
				this.user, this.password, this.schema);
		sqlConn.setConn(schemaConn);
		// With auto-commit off, work becomes permanent only through the commit in closeConnection.
		sqlConn.getConn().setAutoCommit(false);
	}

	@Override
	public void closeConnection(ConnectionBean conn) throws Exception
	{
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		// Commits before closing so pending changes in the open transaction are kept.
		sqlConn.getConn().commit();
		sqlConn.getConn().close();
	}

	private Connection getDbConnection(String dbServer, int dbPort,
			String user, String password, String schema) throws Exception
	{
		// These are recorded before the null check so they survive calls that open no connection.
		this.port = dbPort;
		this.user = user;
		this.password = password;
		this.host = dbServer;
		Class.forName("oracle.jdbc.OracleDriver").newInstance();
		String s = "";
		if (schema == null)
		{
			return null;
		}
		// For example, host db1, port 1521 and schema XE give jdbc:oracle:thin:@//db1:1521/XE.
		String cs = "jdbc:oracle:thin:@//" + dbServer + ":" + dbPort + "/"
				+ schema;
		long time = System.currentTimeMillis();
		Connection conn = DriverManager.getConnection(cs, user, password);
		System.out.println("Time getting connection: " + (System.currentTimeMillis() - time));
		// logon trigger makes comparisons and sorting case-insensitive
		Statement stmt = conn.createStatement();
		// Create or replace lets this run on every connect without failing. As a logon trigger, it
		// affects only sessions that log on after it exists.
		String sql = "create or replace trigger " + "  case_insensitive_onlogon " + "  after logon on schema " + "begin   "
				+ "  execute immediate 'alter session set NLS_COMP=LINGUISTIC';   "
				+ "  execute immediate 'alter session set NLS_SORT=BINARY_CI';   "
				+ "end;";
		stmt.execute(sql);
		stmt.close();
		System.out.println("Created case_insensitive_onlogon-Trigger");
		return conn;
	}

	private String getCreateColumn(ColumnInfoBean cib) throws Exception
	{
		// Rebuilt on each call because the String, Binary and Char entries embed this column's
		// length.
		Hashtable typeMapping = new Hashtable();
		int vcLen = cib.getDataLen();
		// Only the String mapping is capped. A length of 10000 becomes VARCHAR2 (4000), while
		// Binary and Char use the raw length.
		if (vcLen > 4000)
		{
			vcLen = 4000;
		}
		typeMapping.put("Long", "NUMBER (16)");
		typeMapping.put("String", "VARCHAR2 (" + vcLen + ")");
		typeMapping.put("Longtext", "VARCHAR2(4000)");
		typeMapping.put("Binary", "RAW(" + cib.getDataLen() + ")");
		typeMapping.put("Longblob", "BLOB");
		typeMapping.put("Blob", "BLOB");
		typeMapping.put("Text", "VARCHAR2(4000)");
		typeMapping.put("Mediumtext", "VARCHAR2(4000)");
		typeMapping.put("DateTime", "DATE");
		typeMapping.put("Double", "FLOAT (53)");
		typeMapping.put("Integer", "NUMBER(10, 0)");
		typeMapping.put("Char", "CHAR(" + cib.getDataLen() + ")");
		typeMapping.put("Tinyint", "NUMBER(3, 0)");

		String crType = (String) typeMapping.get(cib.getType());
		if (cib.getDefaultValue() != null)
		{
			// The default is always quoted as a literal, so a numeric default of 5 becomes default
			// '5'.
			crType += " default '" + cib.getDefaultValue() + "'";
		}

		if (!cib.isNull())
		{
			crType += " NOT NULL";
		}
		return crType;
	}

	@Override
	public void createTable(String tableName, ConnectionBean conn) throws Exception
	{
		if (this.tableDefinitions.containsKey(tableName))
		{
			TableInfoBean tib = (TableInfoBean) this.tableDefinitions
					.get(tableName);

			// For column id (Long, not null, PRI) and name (String, 50, nullable), this yields
			// create table t (id NUMBER (16) NOT NULL,name VARCHAR2 (50), PRIMARY KEY (id) ).
			String sql = "create table " + tableName + " (";
			ArrayList cols = tib.getColumns();
			String colon = "";
			String primaryKeys = "";
			String colPri = "";
			for (int i = 0; i < cols.size(); i++)
			{
				ColumnInfoBean cib = (ColumnInfoBean) cols.get(i);
				String colS = getCreateColumn(cib);
				sql += colon + "" + cib.getField() + " " + colS;
				colon = ",";

				// Every column marked PRI joins the key in column order, which forms a composite
				// key when there are several.
				if (cib.getKey() != null && cib.getKey().equalsIgnoreCase("PRI"))
				{
					primaryKeys += colPri + "" + cib.getField() + "";
					colPri = ",";
				}
			}
			if (primaryKeys.length() > 0)
			{
				sql += ", PRIMARY KEY (" + primaryKeys + ") ";
			}
			sql += ")";

			PreparedStatement pstmt = null;
			SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
			try
			{
				// Vorsichtshalber mal versuchen,
				// ob die Tabelle vielleicht schon vorhanden ist. Fehler werden
				// einfach ignoriert.
				pstmt = sqlConn.getConn().prepareStatement(
						"drop table " + tableName + "");
				pstmt.execute();
				System.out.println("dropped table: " + tableName);
			}
			catch (Exception e)
			{
			}
			pstmt.close();
			pstmt = sqlConn.getConn().prepareStatement(sql);
			pstmt.execute();
			pstmt.close();
		}
		else
		{
			// An unknown table name fails instead of creating anything.
			throw new Exception("Table-Definition for " + tableName
					+ " not found");
		}
	}

	@Override
	public void postAutoIncrement(String tableName, ConnectionBean conn) throws Exception
	{
		if (tableDefinitions.containsKey(tableName))
		{
			TableInfoBean tib = (TableInfoBean) this.tableDefinitions.get(tableName);
			ArrayList cols = tib.getColumns();
			for (int i = 0; i < cols.size(); i++)
			{
				ColumnInfoBean cib = (ColumnInfoBean) cols.get(i);
				// Only columns whose extra is auto_increment get a sequence named table_column_s
				// and a trigger named table_column_t.
				if (cib.getExtra() != null && cib.getExtra().equalsIgnoreCase("auto_increment"))
				{
					String seqName = tib.getName() + "_" + cib.getField() + "_s";
					String triggName = tib.getName() + "_" + cib.getField() + "_t";
					PreparedStatement pstmt = null;
					SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
					// Removes any earlier sequence so the following create sequence does not
					// collide.
					dropSequence(sqlConn.getConn(), seqName);
					long startValue = 1;
					String s = "select max(" + cib.getField() + ") from " + tableName;
					pstmt = sqlConn.getConn().prepareStatement(s);
					ResultSet rs = pstmt.executeQuery();
					if (rs != null)
					{
						if (rs.next())
						{
							// On an empty table, max is SQL NULL, getLong returns 0 and the
							// sequence starts at 1. A maximum of 41 starts it at 42.
							startValue = rs.getLong(1) + this.nextSequenceAdder;
						}
					}
					rs.close();
					pstmt.close();
					System.out.println("Creating sequence: " + seqName + ", starting at: " + startValue);
					pstmt = sqlConn.getConn().prepareStatement("create sequence " + seqName + " " + "start with " + startValue + " " + "increment by 1 " + "nomaxvalue");
					pstmt.execute();
					pstmt.close();

					// and a trigger
					try
					{
						pstmt = sqlConn.getConn().prepareStatement("drop TRIGGER " + triggName);
						pstmt.execute();
					}
					catch (Exception e)
					{
					}
					pstmt.close();

					// The sequence fills the column only when an insert leaves it null. Explicit
					// values are kept, and starting above the maximum keeps new ids clear of
					// existing ones.
					String sql = "CREATE or REPLACE TRIGGER " + " " + triggName + " " + "BEFORE INSERT ON " + tib.getName() + " " + "FOR EACH ROW WHEN (new." + cib.getField() + " IS NULL) "
							+ "BEGIN " + "  select " + seqName + ".nextval into :new." + cib.getField() + " from dual; " + "END;";
					Statement stmt = sqlConn.getConn().createStatement();
					stmt.execute(sql);
					stmt.close();
				}
			}
		}
	}

	@Override
	public void postTasks(ConnectionBean conn) throws Exception
	{
		postTasksJbpm(conn);
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		Statement stmt = null;
		stmt = sqlConn.getConn().createStatement();
		// OR is computed as x + y - BITAND(x, y). For example, 6 OR 3 = 9 - 2 = 7.
		String sql = "CREATE OR REPLACE FUNCTION valdator_BITOR (x IN NUMBER, y IN NUMBER) RETURN NUMBER " + 
				"AS BEGIN   RETURN (x + y - BITAND(x, y)); END; ";
		stmt.execute(sql);
		stmt.close();
		stmt = sqlConn.getConn().createStatement();
		// In two's complement, -1 - x flips every bit, so 5 becomes -6.
		sql = "CREATE OR REPLACE FUNCTION valdator_BITNOT (x IN NUMBER) " +
				"RETURN NUMBER " +
				"AS BEGIN   RETURN  (-1 - x); END;";
		stmt.execute(sql);
		stmt.close();
		stmt = sqlConn.getConn().createStatement();
		// Uses valdator_BITOR, so it must be created after it: 6 XOR 3 = 7 - 2 = 5.
		sql = "CREATE OR REPLACE FUNCTION valdator_BITXOR (x IN NUMBER, y IN NUMBER) RETURN NUMBER AS BEGIN   RETURN   (valdator_BITOR(x, y) - BITAND(x, y)); END;";
		stmt.execute(sql);
		stmt.close();
		stmt = sqlConn.getConn().createStatement();
		// Gives BITAND the same valdator_ naming as the other three functions.
		sql = "CREATE OR REPLACE FUNCTION valdator_BITAND (x IN NUMBER, y IN NUMBER) RETURN NUMBER AS BEGIN   RETURN BITAND(x, y); END;";
		stmt.execute(sql);
		stmt.close();		
	}

	@Override
	public void optimizieTable(TableInfoBean tib, ConnectionBean conn ) throws Exception
	{
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		System.out.println("Optimizing table: " + tib.getName());
		Statement stmt = sqlConn.getConn().createStatement();
		// Sampling 100 percent reads every row of the table.
		String sql = "analyze table " + tib.getName() + " estimate statistics sample 100 percent";
		stmt.execute(sql);
		stmt.close();

		// The user name is compared against lower(owner), so case does not matter. It is also used
		// to qualify the index names analyzed below.
		String user = sqlConn.getConn().getMetaData().getUserName().toLowerCase();
		sql = "select index_name from all_indexes where lower(owner)=? and lower(table_name)=?";
		PreparedStatement pstmt = sqlConn.getConn().prepareStatement(sql);
		pstmt.setString(1, user);
		pstmt.setString(2, tib.getName().toLowerCase());
		ResultSet rSet = pstmt.executeQuery();
		while (rSet.next())
		{
			String indexName = rSet.getString(1);
			System.out.println("Optimizing index: " + indexName);
			stmt = sqlConn.getConn().createStatement();
			sql = "analyze index " + user + "." + indexName + " estimate statistics sample 100 percent";
			stmt.execute(sql);
			stmt.close();
		}
		rSet.close();
		pstmt.close();
		System.out.println("");
	}

	@Override
	public void createIndexes(TableInfoBean tib, ConnectionBean conn) throws Exception
	{
		PreparedStatement pstmt = null;
		// Indexes on columns of these types wrap the column in NLSSORT with BINARY_CI, matching
		// the sort set by the logon trigger.
		Hashtable isStringType = new Hashtable();
		isStringType.put("String", "");
		isStringType.put("Longtext", "");
		isStringType.put("Text", "");
		isStringType.put("Mediumtext", "");

		ArrayList indexes = tib.getBuiltIndexes();
		SqlConnectionBean sqlConn = (SqlConnectionBean) conn;
		for (int i = 0; i < indexes.size(); i++)
		{
			BuiltIndexInfoBean biib = (BuiltIndexInfoBean) indexes.get(i);
			// The primary key is skipped here because createTable already declares it.
			if (!biib.getKeyName().equalsIgnoreCase("PRIMARY"))
			{
				try
				{
					String columns = "";
					String colon = "";
					for (int j = 0; j < biib.getColumns().size(); j++)
					{
						String colName = (String) biib.getColumns().get(j);
						if (colName != null)
						{
							// Im Fall von VARCHAR muss nlssort angewandt
							// werden
							ArrayList cols = tib.getColumns();
							for (int c = 0; c < cols.size(); c++)
							{
								ColumnInfoBean cib = (ColumnInfoBean) cols
										.get(c);
								// For example, a String column name becomes NLSSORT (name,
								// 'NLS_SORT=BINARY_CI'), giving a function-based index.
								if (cib.getField().equalsIgnoreCase(colName)
										&& isStringType
												.containsKey(cib.getType()))
								{
									colName = "NLSSORT (" + colName
											+ ", 'NLS_SORT=BINARY_CI')";
								}
							}

							columns += colon + "" + colName + "";
							colon = ",";
						}
					}
					try
					{
						String in = getIndexName( biib.getKeyName() );
						// For example, create unique index ix on t (a,b). Without the unique flag,
						// an extra space appears in its place.
						String sql = "create " + (biib.isUnique() ? "unique" : "") + " index " + in + " on " + tib.getName() + " (" + columns + ")";
						System.out.println("Creating index:  " + in );
						pstmt = sqlConn.getConn().prepareStatement(sql);
						pstmt.execute();
					}
					catch (Exception e)
					{
						// A failed index is only logged, so the loop goes on with the remaining
						// indexes.
						System.out.println("Warning, index could not be created");
					}
				}
				finally
				{
					if (pstmt != null)
					{
						pstmt.close();
					}
					pstmt = null;
				}
			}
		}
	}

	@Override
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
				// The reference text is appended verbatim after references, so it must carry both
				// the target table and its column list.
				String sql = "alter table " + tib.getName() + " add constraint " + "" + cib.getName() + " foreign key (" + cib.getForeignKey() + ") references " + "" + cib.getReference();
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
	protected void setBlobInternal(PreparedStatement pstmt, int column, ByteArrayInputStream bais, int length) throws Exception
	{
		// Streams the given length of bytes from the array as the parameter value.
		pstmt.setBinaryStream(column, bais, length);
	}

	@Override
	protected byte[] getBlobInternal(ResultSet rSetBlob, int column) throws Exception
	{
		return rSetBlob.getBytes(column);
	}

	@Override
	protected Object getColLong(ResultSet rSet, int column) throws Exception
	{
		// The value is cast to BigDecimal, which the Oracle driver returns for NUMBER columns. SQL
		// NULL gives null.
		Object o = rSet.getObject(column);
		BigDecimal bd = (BigDecimal)o;
				
		if( bd != null )
		{
			// longValue drops any fraction, so 3.9 becomes 3.
			return new Long(bd.longValue());
		}
		return null;
		
	}

	@Override
	protected Object getColInteger(ResultSet rSet, int column) throws Exception
	{
		Object o = rSet.getObject(column);
		BigDecimal bd = (BigDecimal)o;
		
		if( bd != null )
		{
			return new Integer(bd.intValue());
		}
		return null;
	}

	@Override
	protected Object getColTinyint(ResultSet rSet, int column) throws Exception
	{
		Object o = rSet.getObject(column);
		BigDecimal bd = (BigDecimal)o;
		
		if( bd != null )
		{
			// Tinyint values come back as Boolean: 0 gives false, and any other value, such as 3,
			// gives true.
			return bd.longValue() != 0;
		}
		return null;
	}

	@Override
	protected Object getColDouble(ResultSet rSet, int column) throws Exception
	{
		Object o = rSet.getObject(column);
		BigDecimal bd = (BigDecimal)o;
		
		if( bd != null )
		{
			// FLOAT (53) values pass through BigDecimal, so doubleValue may round them.
			return new Double(bd.doubleValue());
		}
		return null;
	}
	

	private void dropSequence(Connection sqlConn, String seqName)
			throws Exception
	{
		boolean exists = false;
		PreparedStatement pstmt = null;
		try
		{
			// Existence is probed by fetching nextval. Any error, such as a missing sequence, is
			// swallowed and leaves exists false.
			pstmt = sqlConn.prepareStatement("select " + seqName
					+ ".nextval from dual");
			ResultSet rSet = pstmt.executeQuery();
			if (rSet != null)
			{
				if (rSet.next())
				{
					exists = true;
				}
				rSet.close();
			}
		}
		catch (Exception e)
		{
		}
		pstmt.close();
		if (exists == true)
		{
			// The probe advances the sequence, which does not matter because it is dropped here.
			pstmt = sqlConn.prepareStatement("drop sequence " + seqName);
			pstmt.execute();
			pstmt.close();
		}
	}

	@Override
	protected void createSequence(Connection sqlConn, String seqName,
			long sequenceNumber) throws Exception
	{
		PreparedStatement pstmt = null;
		// Replaces any existing sequence of that name so it restarts at the caller's
		// sequenceNumber.
		dropSequence(sqlConn, seqName);
		pstmt = sqlConn.prepareStatement("create sequence " + seqName
				+ " START WITH " + sequenceNumber);
		pstmt.execute();
		pstmt.close();
	}
}
