package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

/**
 * Session bean of the objects describing the classes and their attributes (root table
 * DATABASEOBJECT).
 */
public class DataBaseObjectEJB extends SuperObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   protected String getRootTable() {
      return "DATABASEOBJECT";
   }
}
