package valdator.roi.ejb.beans;

/**
 * Entity of an object describing the model (root table DATABASEOBJECT).
 */
public class DataBaseObjectEntity extends SuperObjectEntity {

   private static final long serialVersionUID = 1L;

   protected String getRootTable() {
      return "DATABASEOBJECT";
   }
}
