/*
 * Session bean that adds nothing to what AllocationRelationObjectEJB provides.
 */
package valdator.desk4web.address.ejb.beans;

import valdator.roi.ejb.beans.AllocationRelationObjectEJB;

import javax.ejb.SessionBean;

public class D4wAddressImageRelationEJB extends AllocationRelationObjectEJB implements SessionBean {

}
