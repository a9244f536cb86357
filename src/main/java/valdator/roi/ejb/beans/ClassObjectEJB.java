package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

/**
 * Session bean of the class objects.
 */
public class ClassObjectEJB extends DataBaseObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;
}
