package valdator.desk4web.address.ejb.interfaces.remote;

import valdator.roi.ejb.interfaces.remote.AllocationRelationObjectRemote;

/**
 * Interface for the D4wAddressImageRelationBean.
 */
public interface D4wAddressImageRelationRemote extends AllocationRelationObjectRemote {
   
}
