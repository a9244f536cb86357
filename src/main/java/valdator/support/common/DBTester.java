/*
 * Benchmarks a MySQL database over JDBC by timing batches of inserts, selects, blob transfers and
 * trivial statements against a scratch table named performancetesttable. main opens one connection
 * with auto-commit off and runs three passes. Each pass creates the table, runs the tests in a
 * fixed order with truncates between them, and drops the table in a finally block.
 * printPerformance sums each test's rate per label in a shared map, and main prints the average
 * over the passes at the end.
 */
package valdator.support.common;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class DBTester {

	public static void testDbTruncate (Connection conn) throws Exception {
		emptyTestTable(conn);
	}
	
	/**
	 * Inserts ids 0 to amount-1 with testint equal to the id, after optionally creating the table
	 * and always truncating it. With commit true each row is committed on its own, which is what
	 * Test 7 measures; otherwise main commits once afterwards. A statement is prepared per row, so
	 * preparation cost is inside the timing.
	 */
	public static void testDbManyInserts (Connection conn, boolean createDb, boolean dropDb, int amount, boolean commit) throws Exception {
		if(createDb) {
			createTestTable(conn);
		}
		try {
			emptyTestTable(conn);
			for(int i=0; i<amount; i++) {
				try(PreparedStatement pstmt = conn.prepareStatement("insert into performancetesttable (id, testint) values(?,?)")) {
					pstmt.setInt(1, i);
					pstmt.setInt(2, i);
					pstmt.execute();
				
					if(commit) {
						conn.commit();
					}
				}
			}
		} finally {
			if(dropDb) {
				dropTestTable(conn);
			}
		}
	}
	
	/**
	 * The id is i bitwise-ANDed with maxId, not taken modulo: for maxId 249 and i 5 the id is 1,
	 * so only ids whose set bits lie within maxId are queried.
	 */
	public static void testDbManySelects (Connection conn, int amount, int maxId) throws Exception {
		for(int i=0; i<amount; i++) {
			try(PreparedStatement pstmt = conn.prepareStatement("select id, testint from performancetesttable where id = ?")) {
				pstmt.setInt(1, (i & maxId));
				try(ResultSet rSet = pstmt.executeQuery()) {
					while(rSet.next()) {
						long id = rSet.getLong(2);
					}
				}
			}
		}
	}
	
	/**
	 * Joins three tables that this class never creates, so they must already exist in the catalog;
	 * the first round uses leftobject 9999 and each later round uses a random long.
	 */
	public static void testDbACSelects (Connection conn, int amount) throws Exception {
		long id = 9999;
		Random rand = new Random(System.currentTimeMillis());
		for(int i=0; i<amount; i++) {
			try(PreparedStatement pstmt = conn.prepareStatement("select c.id, c.name from relationobject a, folderpathrelationobject b, globalobject c where a.id = b.id and a.leftobject=? and c.id=a.rightobject")) {
				pstmt.setLong(1, id);
				try(ResultSet rSet = pstmt.executeQuery()) {
					while(rSet.next()) {
						long subId 		= rSet.getLong(1);
						String subName 	= rSet.getString(2);
					}
				}
			}
			id = rand.nextLong();
		}
	}
	
	public static void testDbSelect1 (Connection conn, int amount) throws Exception {
		for(int i=0; i<amount; i++) {
			try(PreparedStatement pstmt = conn.prepareStatement("select 1 from dual")) {
				try(ResultSet rSet = pstmt.executeQuery()) {
					while(rSet.next()) {
						long id = rSet.getLong(1);
					}
				}
			}
		}
	}
	
	/**
	 * MySQL's DO evaluates an expression without returning rows, so this times bare round trips;
	 * unlike the other tests the statement is prepared once and reused.
	 */
	public static void testDbDo1 (Connection conn, int amount) throws Exception {
		try(PreparedStatement pstmt = conn.prepareStatement("do 1")) {
			for(int i=0; i<amount; i++) {
				pstmt.executeUpdate();
			}
		}
	}
	
	/**
	 * Reads 512 KiB from each blob starting at position 1, since JDBC blob offsets start at 1;
	 * this matches the size written by testDbBlobInserts.
	 */
	public static void testDbBlobSelects (Connection conn, int amount, int maxId) throws Exception {
		for(int i=0; i<amount; i++) {
			try(PreparedStatement pstmt = conn.prepareStatement("select id, testblob from performancetesttable where id = ?")) {
				pstmt.setInt(1, (i & maxId));
				try(ResultSet rSet = pstmt.executeQuery()) {
					while(rSet.next()) {
						Blob blob = rSet.getBlob(2);
						blob.getBytes(1, 512*1024);
					}
				}
			}
		}
	}
	
	/**
	 * Same flow as testDbManyInserts without per-row commits, but it also fills teststring.
	 */
	public static void testDbManyInserts2 (Connection conn, boolean createDb, boolean dropDb, int amount) throws Exception {
		if(createDb) {
			createTestTable(conn);
		}
		try {
			emptyTestTable(conn);
			for(int i=0; i<amount; i++) {
				try(PreparedStatement pstmt = conn.prepareStatement("insert into performancetesttable (id, teststring, testint) values(?,?,?)")) {
					pstmt.setInt(1, i);
					pstmt.setString(2, "This is a test string with the number: " + i);
					pstmt.setInt(3, i);
					pstmt.execute();
				}
			}
		} finally {
			if(dropDb) {
				dropTestTable(conn);
			}
		}
	}
	
	/**
	 * The single buffer is refilled with random bytes before each row, so every row gets a
	 * different 512 KiB blob; execute runs inside the stream's try, so the stream is still open
	 * while the statement sends it.
	 */
	public static void testDbBlobInserts (Connection conn, boolean createDb, boolean dropDb, int amount) throws Exception {
		if(createDb) {
			createTestTable(conn);
		}
		try {
			emptyTestTable(conn);
			int bufLen = 512*1024;
			byte[] buffer = new byte[bufLen];
			Random rand = new Random(System.currentTimeMillis());
			for(int i=0; i<amount; i++) {
				rand.nextBytes(buffer);
				try(PreparedStatement pstmt = conn.prepareStatement("insert into performancetesttable (id, teststring, testint, testblob) values(?,?,?,?)")) {
					pstmt.setInt(1, i);
					pstmt.setString(2, "This is a test string with the number: " + i);
					pstmt.setInt(3, i);
					try(ByteArrayInputStream bais = new ByteArrayInputStream(buffer)) {
						pstmt.setBlob(4, bais, bufLen);
						pstmt.execute();
					}
				}
			}
		} finally {
			if(dropDb) {
				dropTestTable(conn);
			}
		}
	}
	
	/**
	 * Fails if the table already exists, which is why main tries a drop before the first pass.
	 */
	private static void createTestTable(Connection conn) throws Exception {
		try(PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE performancetesttable (ID bigint(16) NOT NULL PRIMARY KEY, TESTSTRING VARCHAR (255) BINARY, TESTBLOB LONGBLOB, TESTINT bigint(16)) Engine=InnoDB")) {
			pStmt.execute();
		} 
	}
	
	private static void dropTestTable(Connection conn) throws Exception {
		try(PreparedStatement pstmt = conn.prepareStatement("drop table performancetesttable")) {
			pstmt.execute();
		}
	}
	
	private static void emptyTestTable(Connection conn) throws Exception {
		try(PreparedStatement pstmt = conn.prepareStatement("truncate performancetesttable")) {
			pstmt.execute();
		}
	}
	
	/**
	 * Converts elapsed milliseconds into operations per second and adds the rate to the total for
	 * msg. For example, 10000 rows in 2000 ms gives 10000 / 2.0 = 5000.00/sec. A duration of 0 ms
	 * yields an infinite rate.
	 */
	private static void printPerformance (String msg, long time, long amount, Map<String, Double> times) {
		DecimalFormat df = new DecimalFormat("0.00");
		long duration = System.currentTimeMillis() - time;
		double perSec = amount / (duration/(double)1000);
		System.out.println(""+msg+": "+duration+" ms, "+df.format(perSec)+"/sec");
		Double td = times.get(msg);
		if(td == null) {
			td = 0d;
		}
		td += perSec;
		times.put(msg, td);
	}
	
	/**
	 * Arguments: 0 user, 1 password, 2 host and database part of the URL, 3 catalog, 4 JDBC driver
	 * class name, which is loaded first so it can register with DriverManager.
	 */
	public static void main (String[] args) throws Exception {
		String user = null;
		String password = null;
		
		Class.forName(args[4]).newInstance();
		
		user = args[0];
		password = args[1];
		String sep = "?";
		// If the URL part already carries query parameters, useUnicode is appended with & instead
		// of starting a query with ?.
		if(args[2].contains("?")) {
			sep = "&";
		}
		// the connection string is built for mysql
		String cs = "jdbc:mysql://"+args[2]+sep+"useUnicode=true";
		System.out.println(cs);
		
		try(Connection conn = DriverManager.getConnection (cs, user, password)) {
			conn.setCatalog(args[3]);
			// With auto-commit off, inserts stay pending until the explicit commit after each
			// insert test, so that commit falls inside the timed span.
			conn.setAutoCommit(false);
			System.out.println(""+conn.getMetaData().getDriverName());
			// LinkedHashMap keeps labels in first-recorded order, so the summary lists tests in
			// run order.
			Map<String, Double> times = new LinkedHashMap<String, Double>();

			// remove the table
			try {
				dropTestTable(conn);
			} catch (Exception ex) {
				// just try it to get a clean state
			}
			
			double passes = 0;
			
			for(int pass=0; pass<3; pass++) {
				passes++;
				long time;
				
				System.out.println("");
				System.out.println("Pass: "+pass);
		
				createTestTable(conn);
				try {
	
					// test n inserts
					time = System.currentTimeMillis();
					testDbManyInserts(conn, false, false, 10000, false);
					conn.commit();
					printPerformance("Test 2, many inserts", time, 10000, times);
					
					// test n selects
					time = System.currentTimeMillis();
					testDbManySelects(conn, 10000, 10000);
					printPerformance("Test 3, many selects", time, 10000, times);
		
					testDbTruncate(conn);
					
					// test n inserts 2
					time = System.currentTimeMillis();
					testDbManyInserts2(conn, false, false, 10000);
					conn.commit();
					printPerformance("Test 4, many inserts 2", time, 10000, times);
					
					testDbTruncate(conn);
					
					// test n blob inserts
					time = System.currentTimeMillis();
					testDbBlobInserts(conn, false, false, 250);
					conn.commit();
					printPerformance("Test 5, many inserts with blobs", time, 250, times);
					
					// test n blob selects
					time = System.currentTimeMillis();
					// Masking with 249 keeps every looked-up id between 0 and 249, inside the 250
					// blob rows just inserted.
					testDbBlobSelects(conn, 1000, 249);
					printPerformance("Test 6, blob selects", time, 1000, times);
					
					testDbTruncate(conn);
					
					time = System.currentTimeMillis();
					testDbManyInserts(conn, false, false, 1000, true);
					conn.commit();
					printPerformance("Test 7, many inserts with commits", time, 1000, times);
					
					testDbTruncate(conn);
					
					// test n dos 1
					time = System.currentTimeMillis();
					testDbDo1(conn, 10000);
					printPerformance("Test 9, do 1", time, 10000, times);
					
					testDbTruncate(conn);
					
					// test n selects 1
					time = System.currentTimeMillis();
					testDbSelect1(conn, 10000);
					printPerformance("Test 8, select 1", time, 10000, times);
					
				} catch (Exception ex) {
					ex.printStackTrace();
					// Rethrowing ends the run once finally has dropped the table, so a failed pass
					// prints no summary.
					throw ex;
				} finally {
					// remove the table
					dropTestTable(conn);
				}
			}
			
			System.out.println("");
			System.out.println("Results");
			DecimalFormat df = new DecimalFormat("0.00");
			for(Map.Entry<String, Double> timesEntry : times.entrySet()) {
				System.out.println(timesEntry.getKey()+": "+df.format(timesEntry.getValue()/passes)+"/sec");
			}
		}
	}
}
