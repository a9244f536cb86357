/*
 * Implements a database-backed lock for an index directory, where a held lock is a row in
 * INDEX_DOCUMENT_T matched by lock name and directory name. The Lucene Lock callbacks obtain,
 * release and isLocked do nothing and return true, so callers must use obtainLock and releaseLock
 * instead. obtainLock stores its outcome in open, and releaseLock runs statement 21 only while
 * that flag is true. Each call takes its own connection from the session controller and closes it
 * before returning.
 */
package valdator.searchengine.lucene19;

import valdator.org.apache.lucene19.store.Lock;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.searchengine.common.LuceneUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class IndexDBLock extends Lock 
{

  private String directoryName;
  private String name;
  SessionController sessionController;
  private DatabaseInterface dbi;
  private boolean open = true;

  public IndexDBLock(SessionController sessionController, String directoryName, String name) throws Exception
  {
    this.directoryName = directoryName;
    this.sessionController = sessionController;
    this.name = name;
    dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
  }

  
  @Override
  public boolean obtain()
  {
    // Use external lock instead methods obtainLock() and releaseLock
    return true;
  }
  
  /**
   * Returns false when a row for this name and directory already exists, when statement 20 changes
   * no row, or when any exception inside occurs, which is logged. Only a failure to get or close
   * the connection is thrown as SQLException.
   */
  public boolean obtainLock() throws SQLException
  {
    ConnectionUtils cu = new ConnectionUtils(sessionController);
    try (Connection conn = cu.getConnection())
    {
      boolean bRet = true;
      try
      {
        try (PreparedStatement pstmt = conn.prepareStatement("select name from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?"))
        {
          pstmt.setString(1, name);
          pstmt.setString(2, directoryName);
          try (ResultSet rs = pstmt.executeQuery())
          {
            if (rs.next())
            {
              bRet = false;
            }
          }
        }
        if (bRet)
        {
          try (PreparedStatement pstmt = conn.prepareStatement(dbi.getIndexStatement20()))
          {
            // Statement 20 gets its parameters in this order: a fresh ID from the sequence, then
            // the name, then the directory.
            long id = LuceneUtils.getSequenceId(sessionController);
            pstmt.setLong(1, id);
            pstmt.setString(2, name);
            pstmt.setString(3, directoryName);
            int rowCount = pstmt.executeUpdate();
            if (rowCount < 1)
            { // No row was updated
              bRet = false;
            }
            else
            {
              bRet = true;
            }
          }
        }
      }
      catch (Exception e)
      {
        IndexStatistic.getInstance().error("Error obtaining lock: " + name, null, e);
        bRet = false;
      }
      // Recording the outcome lets releaseLock skip its statement after a failed attempt. open
      // starts as true, so releaseLock called before any obtainLock still runs the statement.
      open = bRet;
      return bRet;

    }
  }

  @Override
  public void release()
  {
    // Use external lock instead methods obtainLock() and releaseLock
  }
  
  /**
   * Runs statement 21 keyed by name and directory, unless this instance's obtainLock() failed.
   * Statement errors are only printed; only a failure to get the connection is thrown.
   */
  public void releaseLock() throws SQLException
  {
    if (!open)
      return;
    ConnectionUtils cu = new ConnectionUtils(sessionController);
    try (Connection conn = cu.getConnection())
    {
      try
      {
        try (PreparedStatement pstmt = conn.prepareStatement(dbi.getIndexStatement21()))
        {
          pstmt.setString(1, name);
          pstmt.setString(2, directoryName);
          pstmt.executeUpdate();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    }
  }
  
  @Override
  public boolean isLocked()
  {
    // Use external lock instead methods obtainLock() and releaseLock
    return true;
  }

}
