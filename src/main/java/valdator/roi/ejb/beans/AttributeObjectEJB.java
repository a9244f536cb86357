package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

/**
 * Session bean of the attribute objects.
 */
public class AttributeObjectEJB extends DataBaseObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;
}
