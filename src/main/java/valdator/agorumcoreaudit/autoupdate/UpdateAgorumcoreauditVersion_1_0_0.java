/*
 * Fills the audit table with one action-1 row for every access-control entry that has none yet. It
 * scans internalobject ids in half-open windows of up to 50,000, joining each window with
 * accesscontrolentryobject. For each entry it looks up the audit rows of its ACL and its grantee
 * and takes the commit and date of whichever is later. It then inserts an audit row and a matching
 * internalobject row under a new id taken from a block of 1000 sequence ids. Each window is
 * committed on its own, and the UUID and class-name lookups share a cache that is cleared at the
 * end.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.cache.GenericCache;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.uuid.UUIDGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UpdateAgorumcoreauditVersion_1_0_0 implements UpdateModuleInterface {

  /**
   * Ids still left in the current sequence block; zero makes the next call fetch a new block.
   */
  private long sequenceIdAmount = 0;
  /**
   * Last id handed out by getNextSequenceId.
   */
  private long currentSequenceId = 0;
  /**
   * Public static flag set at the start of runUpdate, before any row is read, so it is already
   * true even if the run later throws.
   */
  public static boolean aclEntryUpdateDone = false;

  @Override
  public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
    Connection conn = dbTools.getConnection();
    ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
    startLog.writeDescToFile("Create valdator core audit entries for AccessControlEntryObjects", "preparing...");
    UpdateAgorumcoreauditVersion_1_0_0.aclEntryUpdateDone = true;

    System.out.println("Filling audit table with all AccessControlEntryObjects");

    long minId = 0;
    // This call uses up one sequence id, and its value serves only as the divisor of the progress
    // percentage.
    long maxId = this.getNextSequenceId(dbTools);
    long maxIoId = 0;
    // On an empty table max(id) is SQL NULL and getLong returns 0, so calcEndId(0, 0) gives -1 and
    // the loop never runs.
    try (PreparedStatement pStmt = conn.prepareStatement("select max(id) from internalobject")) {
      try (ResultSet result = pStmt.executeQuery()) {
        if (result.next()) {
          maxIoId = result.getLong(1);
        }
      }
    }

    long classIdAudit = -1;
    try (PreparedStatement pStmt = conn.prepareStatement("select id from classobject where UNIQUENAME='AGORUMCOREAUDIT'")) {
      try (ResultSet result = pStmt.executeQuery()) {
        if (result.next()) {
          classIdAudit = result.getLong(1);
        }
      }
    }

    // Every audit row also needs an internalobject row of this class, so the run stops before
    // writing anything if the class is missing.
    if (classIdAudit <= 0) {
      throw new Exception("ValdatorCoreAudit-ClassId not found!!");
    }

    long maxObjId = maxIoId;
    long startId = minId;
    // Example with maxIoId 120000: the windows are [0,50000), [50000,100000), [100000,120001), and
    // then calcEndId(120001, 120000) returns -1.
    long endId = this.calcEndId(startId, maxObjId);

    UUIDGenerator uuidGen = new UUIDGenerator();

    while (endId != -1) {
      List<AuditUpdateBean> uList = new ArrayList<>();
      try (PreparedStatement pStmt = conn.prepareStatement("select a.id, a.creator, a.createdate, a.uuid, a.classid, b.acl, b.grantee " + "from internalobject a, accesscontrolentryobject b "
          + "where a.id = b.id and a.id >= ? and a.id < ? order by a.id")) {
        pStmt.setLong(1, startId);
        pStmt.setLong(2, endId);

        try (ResultSet resultSet = pStmt.executeQuery()) {

          while (resultSet.next()) {
            long id = resultSet.getLong(1);
            long userId = resultSet.getLong(2);
            long actionDate = resultSet.getLong(3);
            String uuid = resultSet.getString(4);
            long classId = resultSet.getLong(5);
            long aclId = resultSet.getLong(6);
            long granteeId = resultSet.getLong(7);

            // Both lookups go through the shared cache, so a repeated creator or class costs only
            // one query; a missing row gives null.
            String userUuid = (String) this.getObject(conn, "String", "uuid", "globalobject", userId);
            String className = (String) this.getObject(conn, "String", "JNDINAMEEJB", "classobject", classId);

            int action = 1;

            AuditUpdateBean aub = new AuditUpdateBean();
            aub.id = id;
            aub.uuid = uuid;
            aub.userId = userId;
            aub.actionDate = actionDate;
            aub.userUuid = userUuid;
            aub.className = className;
            aub.action = action;
            aub.aclId = aclId;
            aub.granteeId = granteeId;

            uList.add(aub);
          }
        }
      }

      long amount = 0;

      // Liste sortieren
      Collections.sort(uList);

      for (AuditUpdateBean aub : uList) {

        // Never changed, so every inserted row has isHead 1.
        boolean isHead = true;

        // The id is drawn before the existence check, so entries that are skipped still use up a
        // sequence id.
        long newId = this.getNextSequenceId(dbTools);

        // check, ob bereits vorhanden
        boolean exists = false;
        // A present action-1 row means this entry was already written, so re-running the update
        // skips it.
        try (PreparedStatement pstmtSel = conn.prepareStatement("select id from agorumcoreaudit where referenceobject=? and action=1")) {
          pstmtSel.setLong(1, aub.id);
          try (ResultSet rSetAcl = pstmtSel.executeQuery()) {
            if (rSetAcl.next()) {
              exists = true;
            }
          }
        }
        if (exists) {
          System.out.println("entry already exists: " + aub.id);
          continue;
        }

        // search acl
        Long aclCommitId = null;
        Long aclActionDate = null;
        // Reads only the first matching row, even if the ACL has several audit rows with action 1
        // or 1001.
        try (PreparedStatement pstmtSel = conn.prepareStatement("select commitid, actiondate from agorumcoreaudit where referenceobject=? and (action=1 or action=1001)")) {
          pstmtSel.setLong(1, aub.aclId);
          try (ResultSet rSetAcl = pstmtSel.executeQuery()) {
            if (rSetAcl.next()) {
              aclCommitId = rSetAcl.getLong(1);
              aclActionDate = rSetAcl.getLong(2);
            }
          }
        }

        // search grantee
        Long granteeCommitId = null;
        Long granteeActionDate = null;
        try (PreparedStatement pstmtSel = conn.prepareStatement("select commitid, actiondate from agorumcoreaudit where referenceobject=? and (action=1 or action=1001)")) {
          pstmtSel.setLong(1, aub.granteeId);
          try (ResultSet rSetAcl = pstmtSel.executeQuery()) {
            if (rSetAcl.next()) {
              granteeCommitId = rSetAcl.getLong(1);
              granteeActionDate = rSetAcl.getLong(2);
            }
          }
        }

        // If either side has no audit row, the entry is only reported and nothing is inserted, but
        // amount below is still counted.
        if (aclCommitId == null || aclActionDate == null || granteeCommitId == null || granteeActionDate == null) {
          System.err.println("Error ACL entry not found in audittable with id: " + aub.aclId);
        } else {
          Long usedCommitId = null;
          Long usedActionDate = null;
          int usedAction = 1;

          // Es wird das größere actionDate verwendet
          if (aclActionDate > granteeActionDate) {
            usedCommitId = aclCommitId;
            usedActionDate = aclActionDate;
          } else {
            usedCommitId = granteeCommitId;
            usedActionDate = granteeActionDate;
          }

          boolean commitHead = false;
          boolean isLastEntry = false;
          // Any row of that commit with a later actionDate means the new row will not be the last
          // one in the commit.
          try (PreparedStatement pstmtSel = conn.prepareStatement("select id from agorumcoreaudit where commitid=? and actiondate>?")) {
            pstmtSel.setLong(1, usedCommitId);
            pstmtSel.setLong(2, usedActionDate);
            try (ResultSet rSetAcl = pstmtSel.executeQuery()) {
              if (rSetAcl.next()) {
                // wenn es einen größeren Eintrag (im gleichen Commit als Eintrag für das übergeordnete Objekt) gibt, ist dieser HEAD (commit)
              } else {
                // Es gibt keinen größeren Eintrag (im gleichen Commit als Eintrag für das übergeordnete Objekt)
                // Der Eintrag (aclEntry) muss der Head sein
                isLastEntry = true;
              }
            }
          }

          if (isLastEntry) {
            // vorherigen iscommithead entfernen
            try (PreparedStatement pStmtUpdate = conn.prepareStatement("update agorumcoreaudit set iscommithead=? where commitid=? and iscommithead=1")) {
              pStmtUpdate.setInt(1, 0);
              pStmtUpdate.setLong(2, usedCommitId);
              pStmtUpdate.execute();
            }
            commitHead = true;
          }

          // audit entry einfügen
          try (PreparedStatement pStmtUpdate = conn.prepareStatement(
              "insert into agorumcoreaudit " + "(id, commitid, referenceobject, objectuuid, actiondate, useruuid, objectclassname, objectname, action, isHead, leftobjectuuid, rightobjectuuid, info, iscommithead) values "
                  + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            // The row reuses the chosen commit id and action date, so it belongs to that existing
            // commit; info is the fixed text init2.
            pStmtUpdate.setLong(1, newId);
            pStmtUpdate.setLong(2, usedCommitId);
            pStmtUpdate.setLong(3, aub.id);
            pStmtUpdate.setString(4, aub.uuid);
            pStmtUpdate.setLong(5, usedActionDate);
            pStmtUpdate.setString(6, aub.userUuid);
            pStmtUpdate.setString(7, aub.className);
            pStmtUpdate.setString(8, aub.name);
            pStmtUpdate.setInt(9, usedAction);
            pStmtUpdate.setInt(10, isHead ? 1 : 0);
            pStmtUpdate.setString(11, null);
            pStmtUpdate.setString(12, null);
            pStmtUpdate.setString(13, "init2");
            pStmtUpdate.setInt(14, commitHead ? 1 : 0);
            pStmtUpdate.execute();
          }

          // internal object einfügen
          try (PreparedStatement pStmtUpdate = conn.prepareStatement("insert into internalobject " + "(id, classid, creator, createdate, UUID) values " + "(?, ?, ?, ?, ?)")) {
            pStmtUpdate.setLong(1, newId);
            pStmtUpdate.setLong(2, classIdAudit);
            pStmtUpdate.setLong(3, aub.userId);
            pStmtUpdate.setLong(4, new Date().getTime());
            pStmtUpdate.setString(5, uuidGen.getUUID().toLowerCase());
            pStmtUpdate.execute();
          }
        }

        amount++;
      }

      DecimalFormat df = new DecimalFormat(",##0.00");
      // Example: endId 50000 with maxId 200000 prints 25.00%.
      double percent = (double) endId / (double) maxId * 100;
      // Committing after each window keeps a transaction to at most 50,000 source ids;
      // beginTransaction opens the transaction for the next window.
      dbTools.commitTransaction();
      dbTools.beginTransaction();

      System.out.println("Put accesscontrolentryobjects into audit-table: " + df.format(percent) + "% (" + startId + " - " + endId + ", max=" + maxId + "), amount created=" + amount);
      startLog.writeDescToFile("Filling valdator core audit table (accesscontrolentryobjects)", df.format(percent) + "% (" + startId + " - " + endId + ", max=" + maxId + "), amount created=" + amount);

      startId = endId;
      endId = this.calcEndId(startId, maxObjId);
    }

    // cache löschen
    GenericCache gc = this.getCache();
    // Drops the cached UUID and class-name values once all windows are done.
    gc.invalidateCache();
    System.err.println("UpdateAgorumcoreauditVersion_NewVersion successful");
  }

  private GenericCache getCache() {
    GenericCache gc = GenericCache.getInstance("ValdatorCoreAuditUpdate", 100000, 10000, 600000);
    return gc;
  }

  /**
   * Reads one column from the row with the given id and caches non-null results under
   * attribute_table_id, e.g. uuid_globalobject_42. A dataType other than string or long yields
   * null.
   */
  private Object getObject(Connection conn, String dataType, String attribute, String table, long id) throws Exception {
    GenericCache gc = this.getCache();
    String cacheKey = attribute + "_" + table + "_" + id;
    Object oRet = gc.get(cacheKey);
    if (oRet == null) {
      try (PreparedStatement pStmt = conn.prepareStatement("select " + attribute + " from " + table + " where id = ?")) {
        pStmt.setLong(1, id);
        try (ResultSet resultSet = pStmt.executeQuery()) {
          if (resultSet.next()) {
            if (dataType.equalsIgnoreCase("string"))
              oRet = resultSet.getString(1);
            else if (dataType.equalsIgnoreCase("long")) {
              oRet = resultSet.getLong(1);
            }
          }
        }
      }
      // Null is never cached, so a missing row is queried again on each call.
      if (oRet != null) {
        gc.put(cacheKey, oRet);
      }
    }

    return oRet;
  }

  /**
   * Returns the exclusive end of the next window of at most 50,000 ids, or -1 once startId reaches
   * maxId. Example with maxId 70000: start 0 gives 50000, start 50000 gives 70001, so maxId is
   * included, and start 70001 gives -1.
   */
  long calcEndId(long startId, long maxId) {
    long newEndId = maxId + 1;
    if (startId >= maxId) {
      newEndId = -1;
    } else if (startId + 50_000 >= maxId) {
      newEndId = maxId + 1;
    } else {
      newEndId = startId + 50_000;
    }
    return newEndId;
  }

  /**
   * Asks getSequenceId for 1000 at a time: the first call returns the value it gets and leaves a
   * count of 999, and later calls add one each until the count reaches zero.
   */
  private long getNextSequenceId(DatabaseTools dbTools) throws Exception {
    if (sequenceIdAmount <= 0) {
      long amount = 1000;
      currentSequenceId = dbTools.getSequenceId(amount);
      sequenceIdAmount = amount - 1;
    } else {
      currentSequenceId++;
      sequenceIdAmount--;
    }
    return currentSequenceId;
  }

}
