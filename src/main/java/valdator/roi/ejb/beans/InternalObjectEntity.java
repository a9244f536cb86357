package valdator.roi.ejb.beans;

/**
 * Entity of an internal object (root table INTERNALOBJECT).
 */
public class InternalObjectEntity extends SuperObjectEntity {

   private static final long serialVersionUID = 1L;

   public static final Long CLASS_ID = ObjectTables.INTERNALOBJECT_CLASS_ID;

   protected String getRootTable() {
      return "INTERNALOBJECT";
   }
}
