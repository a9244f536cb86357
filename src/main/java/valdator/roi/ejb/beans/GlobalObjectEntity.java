package valdator.roi.ejb.beans;

/**
 * Entity of a global object (root table GLOBALOBJECT).
 */
public class GlobalObjectEntity extends SuperObjectEntity {

   private static final long serialVersionUID = 1L;

   /** the class id of GLOBALOBJECT: the key of its attribute group in a definition */
   public static final Long CLASS_ID = ObjectTables.GLOBALOBJECT_CLASS_ID;

   protected String getRootTable() {
      return "GLOBALOBJECT";
   }
}
