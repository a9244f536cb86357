package valdator.desk4web.address.ejb.interfaces.remote;

import valdator.roi.ejb.interfaces.remote.RelationObjectRemote;

/**
 * Interface for the D4wAddressFolderRelationBean.
 */
public interface D4wAddressFolderRelationRemote extends RelationObjectRemote {

}
