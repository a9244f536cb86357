/*
 * Session bean that adds nothing to what FileObjectEJB provides.
 */
package valdator.desk4web.address.ejb.beans;

import valdator.roi.ejb.beans.FileObjectEJB;

import javax.ejb.SessionBean;

public class D4wAddressImageEJB extends FileObjectEJB implements SessionBean {

}
