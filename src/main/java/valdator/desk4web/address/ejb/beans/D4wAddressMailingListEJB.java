package valdator.desk4web.address.ejb.beans;

import valdator.roi.ejb.beans.FolderObjectEJB;

import javax.ejb.SessionBean;

/**
 * Session bean for mailing lists. All behaviour comes from FolderObjectEJB.
 */
public class D4wAddressMailingListEJB extends FolderObjectEJB implements SessionBean {

}
