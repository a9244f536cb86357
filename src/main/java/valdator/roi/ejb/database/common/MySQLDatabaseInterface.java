package valdator.roi.ejb.database.common;

import valdator.roi.ejb.common.ContentTransferBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DatabaseInterface for MySQL and MariaDB. The tables use the binary collation (names compare
 * with case); case-insensitive comparisons switch to utf8mb4_general_ci.
 */
public class MySQLDatabaseInterface implements DatabaseInterface {

   private final static String CI_COLLATION = " collate utf8mb4_general_ci";

   public String getDBName() {
      return "mysql";
   }

   public byte[] getBlob(ResultSet rs) throws SQLException {
      byte[] buffer = rs.getBytes(1);
      if (buffer == null)
         buffer = new byte[0];
      return buffer;
   }

   private String getOperator(int qualification) {
      switch (qualification) {
      case 0:
         return " = ";
      case 1:
         return " < ";
      case 2:
         return " <= ";
      case 3:
         return " > ";
      case 4:
         return " >= ";
      case 5:
         return " <> ";
      case 8:
         return " like ";
      case 9:
         return " not like ";
      default:
         throw new IllegalArgumentException("unknown qualification " + qualification);
      }
   }

   public String getQualifierStatement(int qualification, boolean caseInsensitive) {
      return getQualifierStatement(qualification, caseInsensitive, "?");
   }

   public String getQualifierStatement(int qualification, boolean caseInsensitive, String value) {
      String ci = caseInsensitive ? CI_COLLATION : "";
      if (qualification == 10)
         return ci + " in (" + value + ")";
      return ci + getOperator(qualification) + value;
   }

   public String buildCIWhere(String expression, String value) {
      return "lower(" + expression + ")" + CI_COLLATION + " like " + value;
   }

   public String buildConcat(String[] expressions) {
      StringBuffer sb = new StringBuffer("concat(");
      for (int i = 0; i < expressions.length; i++) {
         if (i > 0)
            sb.append(", ");
         sb.append(expressions[i]);
      }
      sb.append(")");
      return sb.toString();
   }

   public String buildConcatIf(String[] expressions, boolean[] nullable) {
      String[] parts = new String[expressions.length];
      for (int i = 0; i < expressions.length; i++) {
         if (nullable[i])
            parts[i] = "ifnull(" + expressions[i] + ", '')";
         else
            parts[i] = expressions[i];
      }
      return buildConcat(parts);
   }

   public String buildIf(String condition, String thenExpression, String elseExpression) {
      return "if(" + condition + ", " + thenExpression + ", " + elseExpression + ")";
   }

   public String buildLength(String expression) {
      return "char_length(" + expression + ")";
   }

   public String castLongToString(String expression) {
      return "cast(" + expression + " as char)";
   }

   // ---------------------------------------------------------------------------------------------
   // content blocks
   // ---------------------------------------------------------------------------------------------

   private byte[] getBytes(byte[] buffer, long length) {
      if (buffer == null)
         return new byte[0];
      if (buffer.length == length)
         return buffer;
      byte[] bytes = new byte[(int) length];
      System.arraycopy(buffer, 0, bytes, 0, (int) Math.min(length, buffer.length));
      return bytes;
   }

   public void contentEJBTransferContentUpdate(Connection conn, String tableName, boolean update, long blockNumber,
         long docId, ContentTransferBean ctb) throws SQLException {
      byte[] content = getBytes(ctb.getBuffer(), ctb.getBufferLength());
      PreparedStatement pstmt;
      if (update) {
         pstmt = conn.prepareStatement("update " + tableName + " set CONTENT = ? where ID = ? and DOCID = ?");
         pstmt.setBytes(1, content);
         pstmt.setLong(2, blockNumber);
         pstmt.setLong(3, docId);
      } else {
         pstmt = conn.prepareStatement("insert into " + tableName + " (ID, DOCID, CONTENT) values (?, ?, ?)");
         pstmt.setLong(1, blockNumber);
         pstmt.setLong(2, docId);
         pstmt.setBytes(3, content);
      }
      try {
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
   }

   public void contentEJBMoveOrCopyContent(Connection conn, Long sourceId, Long destId, boolean isMove,
         String sourceTable, String destinationTable) throws SQLException {
      // moving within one table leaves the rows where they are
      if (isMove && sourceId.equals(destId) && sourceTable.equalsIgnoreCase(destinationTable))
         return;
      PreparedStatement pstmt = conn.prepareStatement("delete from " + destinationTable + " where DOCID = ?");
      try {
         pstmt.setLong(1, destId.longValue());
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
      pstmt = conn.prepareStatement("insert into " + destinationTable + " (ID, DOCID, CONTENT) select ID, ?, CONTENT from "
            + sourceTable + " where DOCID = ?");
      try {
         pstmt.setLong(1, destId.longValue());
         pstmt.setLong(2, sourceId.longValue());
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
      if (isMove) {
         pstmt = conn.prepareStatement("delete from " + sourceTable + " where DOCID = ?");
         try {
            pstmt.setLong(1, sourceId.longValue());
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      }
   }

   // ---------------------------------------------------------------------------------------------
   // index in the database
   // ---------------------------------------------------------------------------------------------

   public String getIndexStatement5() {
      return "select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME = ? and DIRECTORY_NAME = ?";
   }

   public String getIndexStatement6() {
      return "select SEQUENCE_ID from INDEX_SEQUENCE_T where SEQUENCE_IDENT = 'ROI_SEQUENCE' for update";
   }

   public String getIndexStatement7() {
      return "update INDEX_SEQUENCE_T set SEQUENCE_ID = ? where SEQUENCE_IDENT = 'ROI_SEQUENCE'";
   }

   public String getIndexStatement8() {
      return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH, BLOCKSIZE, LASTMODIFIED) values (?, ?, ?, ?, ?, "
            + "floor(unix_timestamp(now(3)) * 1000))";
   }

   public String getIndexStatement9() {
      return "select ID from INDEX_DOCUMENT_T where NAME = ? and DIRECTORY_NAME = ?";
   }

   public String getIndexStatement10() {
      return "delete from INDEX_CONTENT_T where DOCID = ?";
   }

   public String getIndexStatement11() {
      return "delete from INDEX_DOCUMENT_T where ID = ?";
   }

   public String getIndexStatement12() {
      return "select NAME from INDEX_DOCUMENT_T where DIRECTORY_NAME = ?";
   }

   public String getIndexStatement12InitReadOnly() {
      return "select NAME, ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where DIRECTORY_NAME = ?";
   }

   public String getIndexStatement13() {
      return "select ID from INDEX_DOCUMENT_T where NAME = ? and DIRECTORY_NAME = ?";
   }

   public String getIndexStatement14() {
      return "select LASTMODIFIED from INDEX_DOCUMENT_T where NAME = ? and DIRECTORY_NAME = ?";
   }

   public String getIndexStatement15() {
      return "update INDEX_DOCUMENT_T set LASTMODIFIED = ? where NAME = ? and DIRECTORY_NAME = ?";
   }

   public String getIndexStatement16() {
      return "update INDEX_DOCUMENT_T set NAME = ? where NAME = ? and DIRECTORY_NAME = ?";
   }

   private String quote(String value) {
      return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
   }

   public String getIndexStatement17(String name, String directoryName) {
      return "select LENGTH from INDEX_DOCUMENT_T where NAME = " + quote(name) + " and DIRECTORY_NAME = "
            + quote(directoryName);
   }

   public String getIndexStatement18() {
      return "update INDEX_DOCUMENT_T set LENGTH = ?, LASTMODIFIED = ? where ID = ?";
   }

   public String getIndexStatement20() {
      return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH, BLOCKSIZE, LASTMODIFIED) values (?, ?, ?, 0, 0, "
            + "floor(unix_timestamp(now(3)) * 1000))";
   }

   public String getIndexStatement21() {
      return "delete from INDEX_DOCUMENT_T where NAME = ? and DIRECTORY_NAME = ?";
   }

   public void indexDBOutputStreamInsertContent(Connection conn, byte[] buffer, long length, long contentId, long docId)
         throws SQLException {
      PreparedStatement pstmt = conn.prepareStatement("insert into INDEX_CONTENT_T (ID, DOCID, CONTENT) values (?, ?, ?)");
      try {
         pstmt.setLong(1, contentId);
         pstmt.setLong(2, docId);
         pstmt.setBytes(3, getBytes(buffer, length));
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
   }

   public void indexDBOutputStreamUpdateContent(Connection conn, byte[] buffer, long length, long docId, long contentId)
         throws SQLException {
      PreparedStatement pstmt = conn.prepareStatement("update INDEX_CONTENT_T set CONTENT = ? where DOCID = ? and ID = ?");
      try {
         pstmt.setBytes(1, getBytes(buffer, length));
         pstmt.setLong(2, docId);
         pstmt.setLong(3, contentId);
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
   }

   /** false when the user may not turn off the binary log */
   public boolean disableReplication(Connection conn) throws SQLException {
      Statement stmt = conn.createStatement();
      try {
         stmt.execute("set session sql_log_bin = 0");
         return true;
      } catch (SQLException e) {
         return false;
      } finally {
         stmt.close();
      }
   }

   public void enableReplication(Connection conn) throws SQLException {
      Statement stmt = conn.createStatement();
      try {
         stmt.execute("set session sql_log_bin = 1");
      } finally {
         stmt.close();
      }
   }

   // ---------------------------------------------------------------------------------------------
   // cycle checker
   // ---------------------------------------------------------------------------------------------

   public String getCyckleCheckerStatement01() {
      return "delete from CYCLECHECKER";
   }

   public String getCyckleCheckerStatement02() {
      return "insert into CYCLECHECKER (LEFTOBJECT, RIGHTOBJECT) values (?, ?)";
   }

   public String getCyckleCheckerStatement03() {
      return "select LEFTOBJECT from CYCLECHECKER where RIGHTOBJECT = ?";
   }

   public String getCyckleCheckerStatement05() {
      return "delete from CYCLECHECKER where RIGHTOBJECT = ? and LEFTOBJECT = ?";
   }

   public String getCyckleCheckerStatement05Check() {
      return "select count(*) from CYCLECHECKER where RIGHTOBJECT = ? and LEFTOBJECT = ?";
   }

   // ---------------------------------------------------------------------------------------------
   // access, queues, IMAP, audit
   // ---------------------------------------------------------------------------------------------

   public String getObjectAccessSelectAclId() {
      return "select ACLID from ACLUSERTABLE au where (au.USERID = 999 and au.ACLID not in (select ACLID from ACLUSERREVOKE "
            + "where ACLID = au.ACLID and USERID = ?)) or USERID = ? group by ACLID";
   }

   public PreparedStatement getGenericMultiQueueSelect(Connection conn, Long id, String ident, long maxAmount,
         long minSortId) throws SQLException {
      String sql = "select ID, SORTID, IDENT, DATA from genericmultiqueue where IDENT = ? and SORTID > ?"
            + (id != null ? " and ID = ?" : "") + " order by SORTID" + (maxAmount != -1L ? " limit ?" : "");
      PreparedStatement pstmt = conn.prepareStatement(sql);
      int index = 1;
      pstmt.setString(index++, ident);
      pstmt.setLong(index++, minSortId);
      if (id != null)
         pstmt.setLong(index++, id.longValue());
      if (maxAmount != -1L)
         pstmt.setLong(index++, maxAmount + 1);
      return pstmt;
   }

   /**
    * One select per seen state (an access of the user after the last content change), joined by
    * union; the uid of a mail is the id of its folder relation.
    */
   public String getImapMailboxAllMails(int classIdsLen, Long selectFromDate, boolean isAdmin) {
      return getImapMailboxMails(classIdsLen, selectFromDate, isAdmin, true) + " union all "
            + getImapMailboxMails(classIdsLen, selectFromDate, isAdmin, false) + " order by 1";
   }

   private String getImapMailboxMails(int classIdsLen, Long selectFromDate, boolean isAdmin, boolean seen) {
      StringBuffer sb = new StringBuffer();
      sb.append("select ro.ID, go.ID, go.CREATEDATE, mo.RFC822DATE, ifnull(mo.DELETED, 0), ifnull(mo.ANSWERED, 0), ");
      sb.append("ifnull(mo.FLAGGED, 0), ").append(seen ? "1" : "0");
      sb.append(", case when mo.MAILSTATUS = 'drafts' then 1 else 0 end, ifnull(mo.RECENT, 0)");
      sb.append(" from RELATIONOBJECT ro, FOLDERRELATIONOBJECT fro, GLOBALOBJECT go, MAILOBJECT mo, FILEOBJECT fi");
      sb.append(" where ro.ID = fro.ID and ro.LEFTOBJECT = ?");
      if (selectFromDate != null)
         sb.append(" and ro.FILTERDATE >= ?");
      sb.append(" and go.ID = ro.RIGHTOBJECT and mo.ID = go.ID and fi.ID = go.ID and (go.DELETOR is null or go.DELETOR = 0)");
      sb.append(seen ? " and exists" : " and not exists");
      sb.append(" (select acuo.ID from ACCESSCOUNTERUSEROBJECT acuo where acuo.REFERENCEOBJECT = go.ID and acuo.ACCESSUSER = ?");
      sb.append(" and acuo.LASTACCESSDATE > ifnull(fi.LASTCONTENTMODIFYDATE, 0))");
      sb.append(" and go.CLASSID in (");
      for (int i = 0; i < classIdsLen; i++)
         sb.append(i > 0 ? ", ?" : "?");
      if (classIdsLen == 0)
         sb.append("null");
      sb.append(")");
      if (!isAdmin) {
         sb.append(" and exists (select aot.ACLID from ACLOBJECTTABLE aot, ACLUSERTABLE au where aot.ISSCOPE = 0");
         sb.append(" and aot.OBJECTID = go.ID and au.ACLID = aot.ACLID and ((go.OWNER = ? and au.USERID = 0)");
         sb.append(" or (go.OWNER <> ? and au.USERID = 999 and au.ACLID not in (select ACLID from ACLUSERREVOKE");
         sb.append(" where ACLID = au.ACLID and USERID = ?)) or (go.OWNER <> ? and au.USERID = ?)))");
      }
      sb.append(" and not exists (select ar.ACLID from ACLOBJECTTABLE aor, ACLADMINREVOKE ar where aor.ISSCOPE = 0");
      sb.append(" and aor.OBJECTID = go.ID and ar.ACLID = aor.ACLID and ar.USERID = ?)");
      return sb.toString();
   }

   private final static String AUDIT_COLUMNS = "select id, commitid, referenceobject, objectuuid, actiondate, useruuid, "
         + "objectclassname, objectname, action, leftobjectuuid, rightobjectuuid, isHead, info, attributes, iscommithead "
         + "from agorumcoreaudit";

   public String getAuditGetRelated() {
      return AUDIT_COLUMNS + " where (objectuuid = ? or leftobjectuuid = ? or rightobjectuuid = ?)"
            + " and actiondate >= ? and actiondate <= ? order by actiondate, id";
   }

   public String getAuditGetEntry() {
      return AUDIT_COLUMNS + " where objectuuid = ? and actiondate <= ? order by actiondate desc, id desc";
   }

   public PreparedStatement getAuditGetItems(Connection conn, String[] relationClasses) throws SQLException {
      StringBuffer sb = new StringBuffer();
      sb.append("select distinct a.rightobjectuuid from agorumcoreaudit a where a.leftobjectuuid = ? and a.action = 1");
      sb.append(" and a.actiondate <= ? and not exists (select d.id from agorumcoreaudit d where");
      sb.append(" d.referenceobject = a.referenceobject and d.action = 3 and d.actiondate <= ?)");
      sb.append(" and a.objectclassname in (");
      for (int i = 0; i < relationClasses.length; i++)
         sb.append(i > 0 ? ", ?" : "?");
      if (relationClasses.length == 0)
         sb.append("null");
      sb.append(")");
      PreparedStatement pstmt = conn.prepareStatement(sb.toString());
      for (int i = 0; i < relationClasses.length; i++)
         pstmt.setString(4 + i, relationClasses[i]);
      return pstmt;
   }
}
