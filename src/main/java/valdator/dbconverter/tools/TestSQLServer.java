/*
 * Measures blob insert throughput against SQL Server on port 1433 of the host named by the db.host
 * system property, defaulting to localhost. It inserts 512 KiB rows into testblob in an endless
 * loop with auto-commit off. It runs until an exception is printed.
 */
package valdator.dbconverter.tools;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class TestSQLServer {

  public static void main(String[] args) {
    
    try {
      Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
      String cs = "jdbc:sqlserver://" + System.getProperty("db.host", "localhost") + ":1433";
      Connection conn = DriverManager.getConnection(cs, "sa", "password");
      conn.setCatalog("roi01");
      
      boolean isOracle = false;
      
      // 512*1024 = 524288 bytes per row, sent from a zero-filled buffer.
      int amnt = 512*1024;
      byte[] buffer = new byte[amnt];
      
      long time = System.currentTimeMillis();
      long totalAmnt = 0;
      
      // With auto-commit off, inserts and deletes stay in one transaction until the commit every
      // 20 rows.
      conn.setAutoCommit(false);
      
      // Insert blobs endlessly, reporting throughput and clearing the table every 10 rows
      for(int i=1; true; i++) {
        PreparedStatement pstmt = conn.prepareStatement("insert into testblob (ID, CONTENT) values (?, ?)");
        pstmt.setLong(1, i);
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, amnt);
          pstmt.setBinaryStream(2, bais, amnt);
        pstmt.execute();
        pstmt.close();
        totalAmnt += amnt;
        if(i%10 == 0) {
          System.out.println("amnt: " + i);
          long ts = (System.currentTimeMillis() - time) / 1000;
          // The elapsed time is in whole seconds and is raised to 1 to avoid dividing by zero. For
          // example, 10 rows (5242880 bytes) in 2 s prints 2560 kb/sec.
          if(ts == 0) ts = 1;
          System.out.println("speed: " + (totalAmnt/ts/1024) + " kb/sec");
          // Clearing the table every 10 rows keeps it small while the IDs keep rising.
          pstmt = conn.prepareStatement("delete from testblob  WITH (TABLOCK)");
          pstmt.execute();
          pstmt.close();
        }
        if(i%20 == 0) {
          conn.commit();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
