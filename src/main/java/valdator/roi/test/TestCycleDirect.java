/*
 * Command-line check of folder links in the FPRCYCLE table, where each row links a LEFTOBJECT to a
 * RIGHTOBJECT at a CYCLELEVEL. main opens a JDBC connection from its arguments. test then finds
 * the start folder's level and asks isFolderInFolder whether a fixed sub-folder lies under it, by
 * following rows from RIGHTOBJECT to LEFTOBJECT. checkCycle is a separate recursive walk that
 * reports a cycle through ExceptionUtils when it meets the object being checked.
 */
package valdator.roi.test;

import valdator.roi.ejb.common.ExceptionUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class TestCycleDirect {
  private Connection conn = null;

  /**
   * Expects the arguments in the order driver class, user, password, JDBC URL; any failure is
   * printed and leaves conn null.
   */
  public TestCycleDirect(String[] args) {
    try {

      System.err.println("Driver: \"" + args[0] + "\"");

      Class.forName(args[0]).newInstance();
      String user = args[1];
      String password = args[2];
      String cs = args[3];
      conn = DriverManager.getConnection(cs, user, password);

    }
    catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  public TestCycleDirect(Connection conn) {
    this.conn = conn;
  }

  /**
   * The start and sub-folder ids are fixed in the code; the connection is closed at the end even
   * after a failure, and close errors are ignored.
   */
  public void test() {

    try {
      System.out.println("Connection: " + conn.getCatalog());

      String lSelect = "select CYCLELEVEL from FPRCYCLE where RIGHTOBJECT = ? order by CYCLELEVEL";
      PreparedStatement pstmt = conn.prepareStatement(lSelect);

      long startFolderId = 4424517;
      Long subFolderId = new Long(6521421);
      pstmt.setLong(1, startFolderId);
      ResultSet rSet = pstmt.executeQuery();
      // level becomes one above the smallest CYCLELEVEL among the start folder's rows, because the
      // query sorts ascending: a lowest level of 2 gives 3. With no rows it stays 0.
      int level = 0;
      if(rSet != null) {
        if(rSet.next()) {
          level = rSet.getInt(1) + 1;
        }
      }
      rSet.close();
      pstmt.close();

      boolean isInside = isFolderInFolder(conn, level, startFolderId, subFolderId);

      System.out.print("finished: " + isInside);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    try {
      conn.close();
    }
    catch (Exception e) {
    }
  }

  /**
   * Returns true when startFolderId is reached from subFolderId by repeatedly taking the
   * LEFTOBJECT of rows whose RIGHTOBJECT is the current id and whose CYCLELEVEL is at least
   * levelStartFolder. Equal ids return true at once, and SQL errors are printed and yield false.
   */
  public boolean isFolderInFolder(Connection conn, int levelStartFolder, long startFolderId, long subFolderId) throws Exception {
    boolean isInside = false;
    if(startFolderId != subFolderId) {
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try {
        pstmt = conn.prepareStatement("select CYCLELEVEL,LEFTOBJECT,RIGHTOBJECT from FPRCYCLE where RIGHTOBJECT = ? and CYCLELEVEL >= ?");
        pstmt.setLong(1, subFolderId);
        pstmt.setInt(2, levelStartFolder);
        rs = pstmt.executeQuery();
        try {
          if(rs != null) {
            int count = 0;
            try {
              while (rs.next()) {
                isInside = isFolderInFolder(conn, levelStartFolder, startFolderId, rs.getLong(2));
                // Returning here still runs both finally blocks, so the result set and statement
                // are closed before leaving.
                if(isInside) {
                  return isInside;
                }
              }
            }
            finally {
              rs.close();
            }
          }
        }
        finally {
          pstmt.close();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      return true;
    }
    return isInside;
  }

  /**
   * Recursively visits rows whose RIGHTOBJECT equals rightObject and whose CYCLELEVEL is below
   * level, passing each row's LEFTOBJECT and RIGHTOBJECT on. When leftObject equals checkObject it
   * raises the cycle error instead of querying.
   */
  public void checkCycle(Connection conn, int level, long leftObject, long rightObject, long checkObject) throws Exception {
    if(leftObject != checkObject) {
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try {
        // rightobjects will become leftobjects below, include the level in the check
        pstmt = conn.prepareStatement("select CYCLELEVEL,LEFTOBJECT,RIGHTOBJECT from FPRCYCLE where RIGHTOBJECT = ? and CYCLELEVEL < ? order by CYCLELEVEL");
        pstmt.setLong(1, rightObject);
        pstmt.setInt(2, level);
        System.out.println("Checking: " + leftObject + "!=" + rightObject + ", " + level);
        rs = pstmt.executeQuery();
        if(rs != null) {
          int count = 0;
          Vector vLo = new Vector();
          Vector vRo = new Vector();
          Vector vLev = new Vector();
          while (rs.next()) {
            count++;
            vLo.add(new Long(rs.getLong(2)));
            vRo.add(new Long(rs.getLong(3)));
            vLev.add(new Long(rs.getLong(1)));
          }
          // All rows are copied into the vectors and the cursor and statement are closed before
          // recursing, so deeper calls don't hold them open; setting them to null keeps the
          // finally block from closing them again.
          rs.close();
          rs = null;
          pstmt.close();
          pstmt = null;
          if(count > 0) {
            for (int i = 0; i < count; i++) {
              long ro = ((Long) vRo.elementAt(i)).longValue();
              long lo = ((Long) vLo.elementAt(i)).longValue();
              System.out.println("  ro=" + ro + ", lo=" + lo + ", lev: " + ((Long) vLev.elementAt(i)) + ", check: "
                  + checkObject);
              checkCycle(conn, level, ((Long) vLo.elementAt(i)).longValue(), ((Long) vRo.elementAt(i)).longValue(), checkObject);
            }
          }
        }
      }
      catch (Exception e) {
        // Query failures are handed to ExceptionUtils rather than thrown to the caller.
        ExceptionUtils.handleException(e);
      }
      finally {
        try {
          if(rs != null) {
            rs.close();
            rs = null;
          }
        }
        catch (Exception e) {
        }
        try {
          if(pstmt != null) {
            pstmt.close();
            pstmt = null;
          }
        }
        catch (Exception e) {
        }
      }

    }
    else {
      ExceptionUtils.handleException("We have a CYCLE", "valdator.roi.remote.exception.WeHasACycle", 105);
    }
  }

  public void closeConnection() throws Exception {
    conn.close();
    conn = null;
  }

  public static void main(String[] args) {
    try {
      // Runs only with exactly four arguments; otherwise it prints the usage text.
      if(args.length != 4) {
        System.err
            .println("usage : TestCycleDirect <DBDriverName> <DBUser> <DBPassword> <DBUrl> <ROIClassNames> \n Sample (MySql): TestCycleDirect org.drizzle.jdbc.DrizzleDriver <dbuser>   <dbpassword> jdbc:mysql:thin://roihost:3306/roi ");
      }
      else {
        TestCycleDirect testCycleDirect = new TestCycleDirect(args);
        testCycleDirect.test();
        // test has already closed the connection, and under JDBC closing a closed connection again
        // does nothing.
        testCycleDirect.closeConnection();
      }
    }
    catch (Exception ex) {
      System.err.println("An exception has been intercepted");
      ex.printStackTrace();
    }
    System.err.println("Programm Ende");

  }

}
