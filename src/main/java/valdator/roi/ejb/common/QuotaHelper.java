package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.exception.QuotaReachedException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The storage quota of users and groups: a content quota object (CONTENTQUOTAOBJECT, its
 * ASSOCIATEDGLOBALOBJECT the user or group) with the storage allocated (0: no limit) and consumed
 * by the content of the objects they own.
 */
public class QuotaHelper {

   /** the quota of the content quota objects is kept */
   public static boolean quotaIsInstalled() {
      return true;
   }

   /** {id, allocated, consumed} of the quota of the user or group, null when it has none */
   private static long[] getQuota(Connection conn, Long ownerId) throws Exception {
      PreparedStatement pstmt = conn.prepareStatement(
            "select ID, ALLOCATEDSTORAGE, CONSUMEDSTORAGE from CONTENTQUOTAOBJECT where ASSOCIATEDGLOBALOBJECT = ?");
      try {
         pstmt.setLong(1, ownerId.longValue());
         ResultSet rs = pstmt.executeQuery();
         long[] quota = rs.next() ? new long[] {rs.getLong(1), rs.getLong(2), rs.getLong(3)} : null;
         rs.close();
         return quota;
      } finally {
         pstmt.close();
      }
   }

   private static long[] getQuota(SessionController sessionController, DirectoryObjectClientBean owner)
         throws Exception {
      if (owner == null) {
         return null;
      }
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         return getQuota(cu.getConnection(), owner.getId());
      } finally {
         cu.closeConnection();
      }
   }

   /** the storage allocated to the user or group, -1 when it has no quota (RoiSmbInfo and the web UI read -1 as "no quota") */
   public static Long getAllocatedSpace(SessionController sessionController, DirectoryObjectClientBean owner)
         throws Exception {
      long[] quota = getQuota(sessionController, owner);
      return (quota == null) ? Long.valueOf(-1) : Long.valueOf(quota[1]);
   }

   public static Long getConsumedSpace(SessionController sessionController, DirectoryObjectClientBean owner)
         throws Exception {
      long[] quota = getQuota(sessionController, owner);
      return (quota == null) ? Long.valueOf(-1) : Long.valueOf(quota[2]);
   }

   /** the content of the owner (a user or group) grew (or shrank) by delta bytes */
   public static void addConsumedSpace(String info, SessionController sessionController,
         GlobalObjectClientBean owner, long delta) throws Exception {
      if (owner == null || delta == 0) {
         return;
      }
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "update CONTENTQUOTAOBJECT set CONSUMEDSTORAGE = CONSUMEDSTORAGE + ? where ASSOCIATEDGLOBALOBJECT = ?");
         try {
            pstmt.setLong(1, delta);
            pstmt.setLong(2, owner.getId().longValue());
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   /** throws when the owner has used up its quota */
   public static void isQuotaReached(SessionController sessionController, DirectoryObjectClientBean owner)
         throws Exception {
      long[] quota = getQuota(sessionController, owner);
      if (quota != null && quota[1] > 0 && quota[2] >= quota[1]) {
         throw new QuotaReachedException("Quota reached for " + owner.getName() + ": " + quota[2] + " of " + quota[1]);
      }
   }

   /** counts the consumed storage of the owner again: the content of the files it owns */
   public static void reloadQuota(DirectoryObjectClientBean owner) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(owner.getSessionController());
      try {
         Connection conn = cu.getConnection();
         PreparedStatement pstmt = conn.prepareStatement("select sum(f.CONTENTSIZE) from "
               + FileObjectClientBean.CLASS_NAME + " f, GLOBALOBJECT g where f.ID = g.ID and g.OWNER = ?");
         long consumed;
         try {
            pstmt.setLong(1, owner.getId().longValue());
            ResultSet rs = pstmt.executeQuery();
            consumed = rs.next() ? rs.getLong(1) : 0;
            rs.close();
         } finally {
            pstmt.close();
         }
         pstmt = conn.prepareStatement("update CONTENTQUOTAOBJECT set CONSUMEDSTORAGE = ? where ASSOCIATEDGLOBALOBJECT = ?");
         try {
            pstmt.setLong(1, consumed);
            pstmt.setLong(2, owner.getId().longValue());
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }
}
