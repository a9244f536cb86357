/*
 * Benchmarks BLOB inserts and checks transaction visibility between two connections. For each of
 * subcycles rounds it opens two non-autocommit connections, creates testtable03 if needed and
 * empties it, then inserts rows with ids 1 to cycles-1 through the first connection, each with a
 * 512 KiB zero-filled buffer. Before the commit the second connection must see none of those rows;
 * after it, all of them. A failed check throws, which ends all remaining rounds. Arguments are
 * driver, URL, user, password, cycles and subcycles.
 */
package valdator.dbconverter.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBTester3
{

	public static void main(String[] args) {
		try {

			String driver = args[0];
			String url = args[1];
			String user = args[2];
			String password = args[3];
			int cycles = Integer.parseInt(args[4]);
			int subcycles = Integer.parseInt(args[5]);

			// open connection
			Class.forName(driver).newInstance();

			String tableName = "testtable03";

			for (int j = 0; j < subcycles; j++) {
				Connection conn1 = DriverManager.getConnection(url, user, password);
                conn1.setAutoCommit(false);
				Connection conn2 = DriverManager.getConnection(url, user, password);
                conn2.setAutoCommit(false);
				Connection conn3 = null;
				                
                // A failing create is taken as the table already existing; any other error is
                // reported the same way and the round goes on.
                try {
					try (PreparedStatement pstmt = conn1.prepareStatement("create table " + tableName + " (id int not null, value1 varchar(100), value2 varchar(100), content BLOB, CONSTRAINT id_" + tableName + "_pk PRIMARY KEY (id))")) {
						pstmt.execute();
					}
                }
                catch (Exception e) {
                    System.out.println("Table already exists");
                }
                conn1.commit();
				
                // The delete is committed before inserting so the second connection starts from an
                // empty table and the phase 1 check cannot hit leftover rows.
                try (PreparedStatement pstmt = conn1.prepareStatement("delete from " + tableName)) {
                    pstmt.execute();
                }
				conn1.commit();

                long time = 0;
                try {
                	byte[] buffer = new byte[512*1024];
                    time = System.currentTimeMillis();
                    for (int i=1; i<cycles; i++) {
                    	try (PreparedStatement pstmt = conn1.prepareStatement("insert into " + tableName + " (id, value1, value2, content) values (?, ?, ?, ?)")) {
                    		pstmt.setLong(1, i);
                    		pstmt.setString(2, "value1_" + i);
                    		pstmt.setString(3, "value2_" + i);
                    		pstmt.setBytes(4, buffer);
                    		pstmt.execute();
                    	}
                    }
        			time = System.currentTimeMillis() - time;
        			// Throughput example: cycles=100 and time=2000 ms gives 100*524288/2.0 =
        			// 26214400 bytes per second, printed as 25.0 MB/sec.
        			double val = (cycles*512L*1024L) / (time/1000.0);
        			System.out.println("Time inserts: " + time + " ms, " + ((val/1024)/1024) + " MB/sec");
        			System.out.println("Selecting phase 1");
                    // Phase 1 runs while the inserts on conn1 are still uncommitted; id stays -1
                    // when no row comes back, so finding id equal to i means conn2 saw uncommitted
                    // data.
                    for (int i=cycles-1; i>=1; i--) {
                    	try (PreparedStatement pstmt = conn2.prepareStatement("select id, value1, value2 from " + tableName + " where id=?")) {
        	                pstmt.setLong(1, i);
        	                try (ResultSet rs = pstmt.executeQuery()) {
        	                	long id = -1;
        	                	String value1 = null;
        	                	String value2 = null;
            	                while (rs.next()) {
            	                    id = rs.getLong(1);
            	                    value1 = rs.getString(2);
            	                    value2 = rs.getString(3);
            	                }
            	                if (id==i) {
            	                	throw new Exception("Error, id found: " + i);
            	                }
        	                }
        	            }
                    }
                    
        			// time is reset here, so the final "Time reading" figure covers the commit
        			// plus phase 2.
        			time = System.currentTimeMillis();
                    conn1.commit();
        			System.out.println("Time commit: " + (System.currentTimeMillis()-time) + " ms");

        			System.out.println("Selecting phase 2");
                    for (int i=cycles-1; i>=1; i--) {
                    	try (PreparedStatement pstmt = conn2.prepareStatement("select id, value1, value2 from " + tableName + " where id=?")) {
        	                pstmt.setLong(1, i);
        	                try (ResultSet rs = pstmt.executeQuery()) {
        	                	long id = -1;
        	                	String value1 = null;
        	                	String value2 = null;
            	                while (rs.next()) {
            	                    id = rs.getLong(1);
            	                    value1 = rs.getString(2);
            	                    value2 = rs.getString(3);
            	                }
            	                // After the commit every inserted id must be readable through
            	                // conn2; a missing row leaves id at -1 and throws.
            	                if (id!=i) {
            	                	throw new Exception("Error, id not found: " + i);
            	                }
        	                }
        	            }
                    }
                	
                }
                finally {
                    // Runs even when a check throws, so both connections of the round are closed
                    // before the exception reaches the outer catch.
                    conn1.close();
                    conn2.close();
                    if (conn3 != null) {
                        conn3.close();                    	
                    }
        			System.out.println("Finished: Time reading: " + (System.currentTimeMillis()-time) + " ms");
                }
                
            }
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
