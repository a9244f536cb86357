package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.DbRoiSequencePrimaryKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * Entity of one sequence of SEQUENCE_T (SEQUENCE_IDENT, SEQUENCE_ID = the last id handed out).
 */
public class RoiSequenceIdEntity implements EntityBean {

   private static final long serialVersionUID = 1L;

   protected EntityContext context;
   private String ident;

   public DbRoiSequencePrimaryKey ejbFindByPrimaryKey(DbRoiSequencePrimaryKey pk) throws FinderException {
      ConnectionUtils cu = new ConnectionUtils();
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select SEQUENCE_ID from SEQUENCE_T where SEQUENCE_IDENT = ?");
         try {
            pstmt.setString(1, pk.getSequnceIdentifier());
            ResultSet rs = pstmt.executeQuery();
            boolean found = rs.next();
            rs.close();
            if (!found) {
               throw new ObjectNotFoundException("No sequence " + pk.getSequnceIdentifier());
            }
         } finally {
            pstmt.close();
         }
      } catch (FinderException e) {
         throw e;
      } catch (Exception e) {
         throw new FinderException(e.toString());
      } finally {
         try {
            cu.closeConnection();
         } catch (Exception ignored) {
         }
      }
      return pk;
   }

   /**
    * reserves amount ids and returns the first: with 100 stored and amount 5, 105 is stored and 101
    * returned. The row is locked while it is read and written.
    */
   public synchronized Long getSequenceId(long amount) throws Exception {
      ConnectionUtils cu = new ConnectionUtils();
      try {
         Connection conn = cu.getConnection();
         PreparedStatement pstmt = conn.prepareStatement(
               "select SEQUENCE_ID from SEQUENCE_T where SEQUENCE_IDENT = ? for update");
         long last;
         try {
            pstmt.setString(1, ident);
            ResultSet rs = pstmt.executeQuery();
            rs.next();
            last = rs.getLong(1);
            rs.close();
         } finally {
            pstmt.close();
         }
         pstmt = conn.prepareStatement("update SEQUENCE_T set SEQUENCE_ID = ? where SEQUENCE_IDENT = ?");
         try {
            pstmt.setLong(1, last + amount);
            pstmt.setString(2, ident);
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
         return new Long(last + 1);
      } finally {
         cu.closeConnection();
      }
   }

   public void ejbLoad() {
      ident = ((DbRoiSequencePrimaryKey) context.getPrimaryKey()).getSequnceIdentifier();
   }

   public void ejbStore() {
   }

   public void ejbRemove() {
   }

   public void ejbActivate() {
   }

   public void ejbPassivate() {
   }

   public void setEntityContext(EntityContext context) {
      this.context = context;
   }

   public void unsetEntityContext() {
      context = null;
   }
}
