package valdator.desk4web.address.ejb.beans;

import valdator.roi.ejb.beans.RelationObjectEJB;

import javax.ejb.SessionBean;

/**
 * Session bean for the relations of mailing lists to their members. All behaviour comes from RelationObjectEJB.
 */
public class D4wAddressMailingListRelationEJB extends RelationObjectEJB implements SessionBean {

}
