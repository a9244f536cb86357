package valdator.desk4web.address.ejb.beans;

import valdator.roi.ejb.beans.FolderObjectEJB;

import javax.ejb.SessionBean;

/**
 * Session bean for address folders. All behaviour comes from FolderObjectEJB.
 */
public class D4wAddressFolderEJB extends FolderObjectEJB implements SessionBean {

}
