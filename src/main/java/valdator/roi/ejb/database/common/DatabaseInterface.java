package valdator.roi.ejb.database.common;

import valdator.roi.ejb.common.ContentTransferBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SQL that differs between database products: statement texts, expression builders and the
 * few operations (blobs, content blocks) a product does its own way. DatabaseUtils hands out the
 * implementation of the database the server runs on.
 */
public interface DatabaseInterface {

   /**
    * The database type, as stored in NGFSDB.NGFSDBNAME ("mysql").
    */
   public String getDBName();

   /**
    * The bytes of the blob in column 1 of the current row; an empty array for NULL.
    */
   public byte[] getBlob(ResultSet rs) throws SQLException;

   /**
    * The comparison following a column for an ObjectTables/search qualification: 0 =, 1 <, 2 <=,
    * 3 >, 4 >=, 5 <>, 8 like, 9 not like; with a placeholder for the value. caseInsensitive
    * compares without regard to case.
    */
   public String getQualifierStatement(int qualification, boolean caseInsensitive);

   /**
    * As above, with the value written into the statement instead of a placeholder; qualification
    * 10 is "in (value)" with value a comma separated list.
    */
   public String getQualifierStatement(int qualification, boolean caseInsensitive, String value);

   /**
    * expression like value, ignoring case (the value is given in lower case).
    */
   public String buildCIWhere(String expression, String value);

   /**
    * The concatenation of the expressions.
    */
   public String buildConcat(String[] expressions);

   /**
    * The concatenation of the expressions; an expression flagged in nullable counts as empty text
    * when it is NULL.
    */
   public String buildConcatIf(String[] expressions, boolean[] nullable);

   public String buildIf(String condition, String thenExpression, String elseExpression);

   public String buildLength(String expression);

   public String castLongToString(String expression);

   // ---------------------------------------------------------------------------------------------
   // content blocks (format tables: ID = block number, DOCID, CONTENT)
   // ---------------------------------------------------------------------------------------------

   /**
    * Stores one block: update of the existing row or insert of a new one; the first
    * ctb.getBufferLength() bytes of the buffer.
    */
   public void contentEJBTransferContentUpdate(Connection conn, String tableName, boolean update, long blockNumber,
         long docId, ContentTransferBean ctb) throws SQLException;

   /**
    * Copies (or moves) all blocks of sourceId in sourceTable to destId in destinationTable; the
    * destination's old blocks are replaced.
    */
   public void contentEJBMoveOrCopyContent(Connection conn, Long sourceId, Long destId, boolean isMove,
         String sourceTable, String destinationTable) throws SQLException;

   // ---------------------------------------------------------------------------------------------
   // index in the database (INDEX_DOCUMENT_T, INDEX_CONTENT_T, INDEX_SEQUENCE_T)
   // ---------------------------------------------------------------------------------------------

   /** id, length, block size of a file (name, directory) */
   public String getIndexStatement5();

   /** the index sequence */
   public String getIndexStatement6();

   /** sets the index sequence (value) */
   public String getIndexStatement7();

   /** new file (id, name, directory, length, block size) */
   public String getIndexStatement8();

   /** id of a file (name, directory) */
   public String getIndexStatement9();

   /** deletes the blocks of a file (id) */
   public String getIndexStatement10();

   /** deletes a file (id) */
   public String getIndexStatement11();

   /** the file names of a directory (directory) */
   public String getIndexStatement12();

   /** name, id, length, block size of all files of a directory (directory) */
   public String getIndexStatement12InitReadOnly();

   /** a file exists (name, directory) */
   public String getIndexStatement13();

   /** last modification of a file (name, directory) */
   public String getIndexStatement14();

   /** sets the last modification (time, name, directory) */
   public String getIndexStatement15();

   /** renames a file (new name, old name, directory) */
   public String getIndexStatement16();

   /** length of a file */
   public String getIndexStatement17(String name, String directoryName);

   /** sets length and last modification of a file (length, time, id) */
   public String getIndexStatement18();

   /** creates a lock file (id, name, directory) */
   public String getIndexStatement20();

   /** removes a lock file (name, directory) */
   public String getIndexStatement21();

   public void indexDBOutputStreamInsertContent(Connection conn, byte[] buffer, long length, long contentId, long docId)
         throws SQLException;

   public void indexDBOutputStreamUpdateContent(Connection conn, byte[] buffer, long length, long docId, long contentId)
         throws SQLException;

   /**
    * Turns off the replication (binary log) of this connection's changes; true when done.
    */
   public boolean disableReplication(Connection conn) throws SQLException;

   public void enableReplication(Connection conn) throws SQLException;

   // ---------------------------------------------------------------------------------------------
   // cycle checker (CYCLECHECKER: LEFTOBJECT = parent folder, RIGHTOBJECT = sub folder)
   // ---------------------------------------------------------------------------------------------

   /** empties the table */
   public String getCyckleCheckerStatement01();

   /** inserts (left, right) */
   public String getCyckleCheckerStatement02();

   /** the parents of a folder (right) */
   public String getCyckleCheckerStatement03();

   /** deletes (right, left) */
   public String getCyckleCheckerStatement05();

   /** counts (right, left) */
   public String getCyckleCheckerStatement05Check();

   // ---------------------------------------------------------------------------------------------
   // access, queues, IMAP, audit
   // ---------------------------------------------------------------------------------------------

   /**
    * The ACL ids that grant access to a user (parameters: user id twice): the ACLs for everyone
    * the user is not revoked from and those naming the user.
    */
   public String getObjectAccessSelectAclId();

   /**
    * id, sortid, ident, data of the generic multi queue entries of an ident (and an id, when not
    * null) with a sort id above minSortId, in queue order; maxAmount + 1 rows at most (all with
    * -1).
    */
   public PreparedStatement getGenericMultiQueueSelect(Connection conn, Long id, String ident, long maxAmount,
         long minSortId) throws SQLException;

   /**
    * uid, id, create date, rfc822 date, deleted, answered, flagged, seen, draft, recent of the
    * mails of a mailbox the user may see. Parameters, twice: mailbox id, the from date when
    * given, user id, the class ids, five times the user id when not admin, user id.
    */
   public String getImapMailboxAllMails(int classIdsLen, Long selectFromDate, boolean isAdmin);

   /** the audit entries of an object (uuid three times, time from, time to) */
   public String getAuditGetRelated();

   /** the audit entry of an object valid at a time (uuid, time) */
   public String getAuditGetEntry();

   /**
    * the object uuids in a folder at a time (folder uuid, time, time); the relation classes are
    * set by this method.
    */
   public PreparedStatement getAuditGetItems(Connection conn, String[] relationClasses) throws SQLException;
}
