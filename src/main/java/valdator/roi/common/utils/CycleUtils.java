package valdator.roi.common.utils;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.exception.RoiException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tries to detect cycles in the folder and folderpathrelation tree (similar to directed graph).
 */
public class CycleUtils {

  private final SessionController sessionController;

  private DatabaseInterface dbi;

  /**
   * If the database interface cannot be obtained, the error is discarded and dbi stays null, so
   * every statement lookup below fails.
   */
  public CycleUtils(SessionController sessionController) {
    super();
    this.sessionController = sessionController;
    try {
      dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
    } catch (Exception e) {
    }
  }

  /**
   * Rebuilds the cycle checker data from the folderpath relations.
   *
   * @param conn
   * @throws Exception
   */
  public void rebuildCycleChecker(Connection conn) throws Exception {
    // Clears the table, links the root under the virtual parent 0, then walks all folder path
    // relations depth first. Any exception is passed on to the caller.
    try {
      deleteCyckleChecker(conn);
      FolderObjectClientBean rootFolder = initRootFolder(conn);
      insertRecursiveAllFolder(conn, rootFolder);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Inserts each folder-to-folder path relation below startFolder. Right objects that are not
   * folders are skipped. An exception ends the loop and is passed on to the caller. Recursion
   * depth equals folder depth.
   */
  private void insertRecursiveAllFolder(Connection conn, FolderObjectClientBean startFolder) throws Exception {
    try {
      RelationObjectClientBean[] roArr = startFolder.getRightwardRelations(FolderPathRelationObjectClientBean.CLASS_NAME);
      if (roArr != null) {
        int len = roArr.length;
        for (int i = 0; i < len; i++) {
          if (sessionController.isFolder(roArr[i].getRightObject())) {
            insertCycleChecker(conn, roArr[i].getLeftObject().getId(), roArr[i].getRightObject().getId());
            insertRecursiveAllFolder(conn, (FolderObjectClientBean) roArr[i].getRightObject());
          }
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }

  private void deleteCyckleChecker(Connection conn) throws Exception {
    PreparedStatement pstmt = null;
    try {
      pstmt = conn.prepareStatement(dbi.getCyckleCheckerStatement01());
      pstmt.execute();
    } catch (Exception e) {
      ExceptionUtils.handleException(e);
    } finally {
      try {
        // pstmt is null if prepareStatement threw; the resulting exception is swallowed here.
        pstmt.close();
        pstmt = null;
      } catch (Exception e) {
      }
    }
  }

  private FolderObjectClientBean initRootFolder(Connection conn) throws Exception {
    FolderObjectClientBean focb = null;
    try {
      focb = sessionController.getRootFolder();
      // The root is recorded as a child of 0 so it appears in the table like any other folder.
      insertCycleChecker(conn, Long.valueOf(0), focb.getId());
    } catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    return focb;
  }

  /**
   * Insert into table cyclechecker leftobject and rightobject.
   * Throws an exception if the relation would create a cycle.
   *
   * @param conn
   * @param leftObject
   * @param rightObject
   * @throws Exception
   */
  public void insertCycleChecker(Connection conn, Long leftObject, Long rightObject) throws Exception {
    PreparedStatement pstmt = null;
    try {
      // The arguments are passed swapped, so the search starts at leftObject and looks for
      // rightObject. Equal ids always count as a cycle, so a folder cannot be related to itself.
      if (hasCycle(conn, rightObject, leftObject)) {
        ExceptionUtils.handleException("We have a CYCLE", "valdator.roi.remote.exception.WeHasACycle", 105);
      }
      pstmt = conn.prepareStatement(dbi.getCyckleCheckerStatement02());
      pstmt.setLong(1, leftObject.longValue());
      pstmt.setLong(2, rightObject.longValue());
      pstmt.execute();
    } catch (Exception e) {
      ExceptionUtils.handleException(e);
    } finally {
      try {
        pstmt.close();
        pstmt = null;
      } catch (Exception e) {
      }
    }
  }

  /**
   * Clear cycle check info.
   *
   * @param conn
   * @param leftObject
   * @param rightObject
   * @throws Exception
   */
  public void deleteCycleCheck(Connection conn, long leftObject, long rightObject) throws Exception {
    PreparedStatement pstmt = null;
    PreparedStatement pstmtDel = null;
    ResultSet rs = null;
    try {
      // Both statements bind rightObject first and leftObject second. The delete runs only when
      // the count is above zero.
      pstmt = conn.prepareStatement(dbi.getCyckleCheckerStatement05Check());
      pstmt.setLong(1, rightObject);
      pstmt.setLong(2, leftObject);
      rs = pstmt.executeQuery();
      if (rs != null) {
        rs.next();
        int anz = rs.getInt(1);
        if (anz > 0) {
          pstmtDel = conn.prepareStatement(dbi.getCyckleCheckerStatement05());
          pstmtDel.setLong(1, rightObject);
          pstmtDel.setLong(2, leftObject);
          pstmtDel.execute();
        }
      }
    } catch (Exception e) {
      ExceptionUtils.handleException(e);
    } finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        }
      } catch (Exception e) {
      }
      try {
        if (pstmt != null) {
          pstmt.close();
          pstmt = null;
        }
      } catch (Exception e) {
      }
      try {
        if (pstmtDel != null) {
          pstmtDel.close();
          pstmtDel = null;
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * @param conn
   * @param leftObject
   * @param rightObject
   * @return if a cycle found return true, otherwise false
   * @throws RemoteException
   * @throws RoiException
   */
  public boolean hasCycle(Connection conn, Long leftObject, Long rightObject)
      throws RemoteException, RoiException {
    // A fresh visited set is used for every top-level check.
    return hasCycle(conn, leftObject, rightObject, new HashSet<Long>());
  }

  /**
   * @param conn
   * @param leftObject
   * @param rightObject
   * @param checked gefundene Objekte, die verglichen wurde. Dient der Endlosschleiffenabsicherung.
   * @return if a cycle found return true, otherwise false
   * @throws RemoteException
   * @throws RoiException
   */
  public boolean hasCycle(Connection conn, Long leftObject, Long rightObject, Set<Long> checked) throws RemoteException, RoiException {
    // Walks from rightObject through the ids returned by statement 03, looking for leftObject.
    if (leftObject.equals(rightObject)) {
      return true;
    }

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean returnBool = false;
    try {
      pstmt = conn.prepareStatement(dbi.getCyckleCheckerStatement03());
      pstmt.setLong(1, rightObject);
      rs = pstmt.executeQuery();
      if (rs != null) {
        List<Long> toCheck = new ArrayList<Long>();
        while (rs.next()) {
          // A NULL id reads as 0.
          Long id = rs.getLong(1);
          // checked is shared across the whole search, so each id is expanded at most once. This
          // ends recursion on loops already in the table and avoids searching shared subtrees
          // again.
          if (!checked.contains(id)) {
            toCheck.add(id);
          }
        }
        // Closed before recursing so open cursors do not pile up with depth.
        rs.close();
        rs = null;
        pstmt.close();
        pstmt = null;
        for (Long id : toCheck) {
          checked.add(id);
          if (hasCycle(conn, leftObject, id, checked)) {
            returnBool = true;
            break;
          }
        }
      }
    } catch (Exception e) {
      ExceptionUtils.handleException(e);
    } finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        }
      } catch (Exception e) {
      }
      try {
        if (pstmt != null) {
          pstmt.close();
          pstmt = null;
        }
      } catch (Exception e) {
      }
    }
    // After an SQL error handled by handleException, the result is false if that call returns.
    return returnBool;
  }

  /**
   * Checks via the cycle checker data whether the sub folder lies within the start folder.
   * 
   * @param conn
   * @param startFolderId Start folder
   * @param subFolderId folder to seek
   * @return true if the sub folder was found, otherwise false
   * @throws Exception
   */
  public boolean isFolderInFolder(Connection conn, long startFolderId, long subFolderId) throws Exception {
    // Walks from subFolderId through statement 03 results looking for startFolderId; equal ids
    // give true.
    return hasCycle(conn, Long.valueOf(startFolderId), Long.valueOf(subFolderId));
  }

}
