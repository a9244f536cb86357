package valdator.desk4web.address.ejb.beans;

import valdator.roi.ejb.beans.RelationObjectEJB;

import javax.ejb.SessionBean;

/**
 * Session bean for the relations of address folders to their items. All behaviour comes from RelationObjectEJB.
 */
public class D4wAddressFolderRelationEJB extends RelationObjectEJB implements SessionBean {

}
