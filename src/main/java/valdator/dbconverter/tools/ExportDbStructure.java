/*
 * Exports the structure of a MySQL-style schema into one .def text file per table under the --out
 * directory. checkUsage must run first, since it fills argList from --key=value arguments that
 * every later p() lookup reads; exportIndices then connects, loads the fixed id-field and engine
 * tables, and calls getTableInfo for each table listed by SHOW TABLES. getTableInfo gathers index
 * lines from SHOW INDEX, foreign-key lines parsed from SHOW CREATE TABLE and column lines from
 * DESCRIBE into a buffer, and writes it behind ENGINE and IDFIELD header lines.
 */
package valdator.dbconverter.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public class ExportDbStructure
{

	String[] args;

	/**
	 * Command-line options keyed with their leading "--", such as "--host"; filled by checkUsage.
	 */
	Hashtable argList;

	/**
	 * Lower-cased table names mapped to the id field text used instead of the primary key; "NONE"
	 * and comma-joined names are written as given.
	 */
	Hashtable idFieldMapping;

	/**
	 * Tables whose ENGINE header differs from the default innodb.
	 */
	Hashtable engineMapping;

	public ExportDbStructure(String[] args) {
		this.args = args;
	}

	/**
	 * A failure while connecting or reading stops the export with a message; the output directory
	 * is created, with parents, when absent.
	 */
	private void exportIndices() {
		Connection conn = null;
		try {
			conn = getDbConnection(p("host"), Integer.parseInt(p("port")), p("schema"), p("user"), p("password"));
			System.out.println("Connected to: " + conn.getCatalog());
		}
		catch (Exception e) {
			System.out.println("Error connection to the database");
			e.printStackTrace(System.err);
			return;
		}
		File outDir = new File(p("out"));
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		// Must precede getTableInfos, which reads both mappings for every table.
		loadIdFieldMapping();
		try {
			getTableInfos(conn);
		}
		catch (Exception e) {
			System.out.println("Error reading indices");
			e.printStackTrace(System.err);
			return;
		}
		try {
			conn.close();
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
		System.out.println("Finished");
	}

	private void loadIdFieldMapping() {
		idFieldMapping = new Hashtable();
		
		idFieldMapping.put("cryptkeyclasses", "NONE");
		idFieldMapping.put("fprcycle", "RIGHTOBJECT");
		idFieldMapping.put("index_content_t", "DOCID,ID");
		idFieldMapping.put("jbpm_byteblock", "PROCESSFILE_,INDEX_");
		idFieldMapping.put("unknownformatcontentstore", "DOCID,ID");
		idFieldMapping.put("nonindexedcontentstore", "DOCID,ID");
		idFieldMapping.put("indexedcontentstore", "DOCID,ID");
		idFieldMapping.put("jbpm_id_permissions", "NONE");
		idFieldMapping.put("cryptkeys", "NONE,IDENT");
		idFieldMapping.put("aclobjecttable", "OBJECTID");
		idFieldMapping.put("index_sequence_t", "NONE");
		idFieldMapping.put("jms_messages", "MESSAGEID");
		idFieldMapping.put("jms_transactions", "TXID");
		idFieldMapping.put("ngfsdb", "NONE");
		idFieldMapping.put("roicredentialaliases", "NONE");
		idFieldMapping.put("roicredentialmanager", "NONE");
		idFieldMapping.put("sequence_t", "NONE");
		idFieldMapping.put("topathindex", "SORTID");
		idFieldMapping.put("totextindex", "SORTID");
		idFieldMapping.put("totextindex1", "SORTID");
		idFieldMapping.put("totextindex2", "SORTID");
		idFieldMapping.put("ext_totextindex", "SORTID");
		idFieldMapping.put("ext_totextindex1", "SORTID");
		idFieldMapping.put("ext_totextindex2", "SORTID");
		idFieldMapping.put("tometadatainheritanceindex", "SORTID");
		idFieldMapping.put("genericqueue", "SORTID");
		idFieldMapping.put("genericmultiqueue", "SORTID");
		idFieldMapping.put("cyclechecker", "NONE");
		
		engineMapping = new Hashtable();
		engineMapping.put("jms_messages", "myisam");
		engineMapping.put("jms_transactions", "myisam");
	}

	private void getTableInfos(Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// Each row's first column is a table name; tables are processed one at a time while
			// this result set stays open.
			pstmt = conn.prepareStatement("show tables");
			rs = pstmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String tableName = rs.getString(1);
					getTableInfo(conn, tableName);
				}
			}
		}
		finally {
			rs.close();
			pstmt.close();
			rs = null;
			pstmt = null;
		}
	}

	private void getTableInfo(Connection conn, String tableName) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The file is created before any query, so a table that ends without an id field is left
		// as an empty .def file.
		File outFile = new File(p("out") + "/" + tableName + ".def");
		FileOutputStream fos = new FileOutputStream(outFile);
		BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(fos));
		
		// Maps the lower-cased base type from DESCRIBE to the name written in the type= field; a
		// type not listed here stops the whole program.
		Hashtable typeMapping = new Hashtable();
		typeMapping.put("bigint", "Long");
		typeMapping.put("varchar", "String");
		typeMapping.put("int", "Integer");
		typeMapping.put("longblob", "Longblob");
		typeMapping.put("longtext", "Longtext");
		typeMapping.put("char", "Char");
		typeMapping.put("double", "Double");
		typeMapping.put("tinyint", "Tinyint");
		typeMapping.put("blob", "Blob");
		typeMapping.put("datetime", "DateTime");
		typeMapping.put("text", "Text");
		typeMapping.put("mediumtext", "Mediumtext");
		
		String idField = null;
		
		StringBuffer sBuf = new StringBuffer();
		try {
			boolean isValdatorTable = false;
			pstmt = conn.prepareStatement("show index from " + tableName);
			rs = pstmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					// SHOW INDEX gives one row per column per index; Non_unique "0" marks a unique
					// index.
					String keyName = rs.getString("Key_name");
					String colName = rs.getString("Column_name");
					String seqInIndex = rs.getString("Seq_in_index");
					String nonUnique = rs.getString("Non_unique");
					boolean unique = nonUnique.equals("0");
					sBuf.append("Index:tableName=" + tableName + ",keyName=" + keyName + ",columnName=" + colName + ",sequenceInIndex=" + seqInIndex + ",unique=" + unique + "\r\n");
					// The first primary-key column seen becomes idField, but only for tables
					// absent from idFieldMapping, whose fixed entry is used later instead.
					if (idField==null && keyName != null && keyName.equalsIgnoreCase("primary")) {
						if (!idFieldMapping.containsKey(tableName.toLowerCase())) {
							idField = colName;
						}
					}
				}
			}
		}
		finally {
			// Close failures are swallowed, so they never abort the export of this table.
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception e) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				}
				catch (Exception e) {
				}
			}
		}
		try {
			pstmt = conn.prepareStatement("show create table " + tableName);
			rs = pstmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String createTable = rs.getString("Create Table");
					BufferedReader bReader = new BufferedReader(new StringReader(createTable));
					String line = null;
					while ((line = bReader.readLine()) != null) {
						line = line.trim();
						if (line.startsWith("CONSTRAINT ")) {
							// CONSTRAINT `CREATEDBY_R` FOREIGN KEY (`CREATEDBY`) REFERENCES `PRINCIPALOBJECT` (`ID`)
							line = line.substring(12);
							String constrName = line.substring(0, line.indexOf("`"));
							line = line.substring(line.indexOf("FOREIGN KEY (`")+14);
							String foreignKey = line.substring(0, line.indexOf("`"));
							line = line.substring(line.indexOf("REFERENCES `")+12);
							String reference = line.substring(0, line.indexOf("`"));
							line = line.substring(line.indexOf(" (`")+3);
							String referenceField = line.substring(0, line.indexOf("`"));
							sBuf.append("Constraint:tableName=" + tableName + ",name=" + constrName + ",foreignKey=" + foreignKey + ",reference=" + reference + ",referenceField=" + referenceField + "\r\n");
						}
					}
				}
			}
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception e) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				}
				catch (Exception e) {
				}
			}
		}
		// describe table
		try {
			pstmt = conn.prepareStatement("describe " + tableName);
			rs = pstmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String field = rs.getString("Field");
					String type = rs.getString("Type");
					String isNull = rs.getString("Null");
					String key = rs.getString("Key");
					String extra = rs.getString("Extra");
					String defaultVal = rs.getString("Default");
					boolean isNullB = isNull.equalsIgnoreCase("yes");
					int dataLen = -1;
					String dType = null;
					// Example: "varchar(100)" gives dataLen 100 and dType "varchar"; "datetime"
					// has no parentheses and keeps dataLen -1.
					if (type.indexOf("(")!=-1) {
						String lenS = type.substring(type.indexOf("(")+1);
						lenS = lenS.substring(0, lenS.length()-1);
						dataLen = Integer.parseInt(lenS);
						dType = type.substring(0, type.indexOf("("));
					}
					else {
						dType = type;
					}
					if (!typeMapping.containsKey(dType.toLowerCase())) {
						System.out.println("Missing typeMapping: " + dType);
						System.exit(1);
					}
					else {
						dType = (String)typeMapping.get(dType.toLowerCase());
					}
					// An idField taken from the primary key is dropped when its column is not
					// mapped to Long, so the fallback below applies.
					if (idField!=null && idField.equalsIgnoreCase(field) && !dType.equalsIgnoreCase("Long")) {
						System.out.println("IDFIELD: not a valid datatype for idField: " + tableName + ": " + field + "," + dType);
						idField = null;
					}
					sBuf.append("Table:tableName=" + tableName + ",field=" + field + ",type=" + dType + ",dataLen=" + dataLen + ",isNull=" + isNullB + ",extra=" + extra + ",key=" + key + ",defaultVal=" + defaultVal + "\r\n");
				}
			}
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception e) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				}
				catch (Exception e) {
				}
			}
		}
		try {
			if (idField==null) {
				// Falls back to the fixed mapping; a table found in neither place gets a warning
				// and no file content.
				idField = (String)idFieldMapping.get(tableName.toLowerCase());
				if (idField==null) {
					System.err.println("Missing idField for table: " + tableName);
				}
			}
			if (idField!=null) {
				String engine = "innodb";
				// The engine lookup uses the table name exactly as SHOW TABLES returned it, unlike
				// the lower-cased idFieldMapping lookups.
				if (engineMapping.containsKey(tableName)) {
					engine = (String)engineMapping.get(tableName);
				}
				// Header lines go first, e.g. "ENGINE:innodb" then "IDFIELD:ID", followed by all
				// buffered Index, Constraint and Table lines.
				sBuf = new StringBuffer("ENGINE:" + engine + "\r\nIDFIELD:" + idField + "\r\n") .append(sBuf.toString());
				bWriter.write(sBuf.toString());
			}
		}
		finally {
			bWriter.close();
		}
	}

	private String p(String param) {
		// Returns null for an option that was not given; checkUsage guarantees the six required
		// ones.
		return (String) argList.get("--" + param);
	}

	public boolean checkUsage() {
		boolean ok = false;
		argList = new Hashtable();
		for (int i = 0; i < args.length; i++) {
			// split only at the first '=' so values may contain '='
			String[] paramList = args[i].split("=", 2);
			// Each argument must contain '='; one without it leaves paramList with one element and
			// paramList[1] throws.
			argList.put(paramList[0], paramList[1]);
		}
		if (!argList.containsKey("--user") || !argList.containsKey("--password") || !argList.containsKey("--host") || !argList.containsKey("--port") || !argList.containsKey("--schema") || !argList.containsKey("--out")) {
			System.out.println("Usage: ExportDbStructure --user=DB-User --password=DB-Password --host=DB-Host --port=DB-Port --schema=DB-Name --out=OUT-Path");
			ok = false;
		}
		else {
			ok = true;
		}
		return ok;
	}

	private Connection getDbConnection(String dbServer, int dbPort, String dbName, String user, String password) throws Exception {
		// Loads the Drizzle driver by name; the URL carries user and password as query parameters.
		Class.forName("org.drizzle.jdbc.DrizzleDriver").newInstance();
		String cs = "jdbc:mysql:thin://" + dbServer + ":" + dbPort + "/" + dbName + "?user=" + user + "&password=" + password;
		return DriverManager.getConnection(cs);
	}

	public static void main(String[] args) {
		ExportDbStructure exDb = new ExportDbStructure(args);
		// exportIndices runs only after checkUsage has filled argList and found all required
		// options.
		if (exDb.checkUsage()) {
			exDb.exportIndices();
		}
	}

}
