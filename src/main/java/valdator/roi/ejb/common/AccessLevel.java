package valdator.roi.ejb.common;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Access bits (1 see, 2 write attributes, 4 read content, 8 write content, 16 delete, 32 lock,
 * 16384 add item, 32768 remove item ...), as a permission bundle grants them.
 */
public class AccessLevel implements Serializable {

   private static final long serialVersionUID = 1L;

   private long accessLevel;

   public AccessLevel(long accessLevel) {
      this.accessLevel = accessLevel;
   }

   public long getAccessLevel() {
      return accessLevel;
   }

   public long getEffectiveLevel() {
      return accessLevel;
   }

   /**
    * the bits given as a number, or the bits of the permission bundle with that name (AG_PB_READ
    * ...); 0 for an unknown bundle.
    */
   public static long getAccessLevel(String accessLevelSource) throws Exception {
      try {
         return Long.parseLong(accessLevelSource.trim());
      } catch (NumberFormatException e) {
         // the name of a permission bundle
      }
      ConnectionUtils cu = new ConnectionUtils();
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select PERMISSIONS from PERMISSIONBUNDLEOBJECT where NAME = ?");
         try {
            pstmt.setString(1, accessLevelSource.trim());
            ResultSet rs = pstmt.executeQuery();
            long level = rs.next() ? rs.getLong(1) : 0;
            rs.close();
            return level;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }
}
