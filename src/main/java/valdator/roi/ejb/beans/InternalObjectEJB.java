package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

/**
 * Session bean of the internal objects (root table INTERNALOBJECT): formats, access control
 * entries, relations, session infos and the other objects that belong to global ones.
 */
public class InternalObjectEJB extends SuperObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   protected String getRootTable() {
      return "INTERNALOBJECT";
   }
}
