package valdator.desk4web.address.ejb.interfaces.remote;

import valdator.roi.ejb.interfaces.remote.FolderObjectRemote;

/**
 * Interface for the D4wAddressMailingListBean.
 */
public interface D4wAddressMailingListRemote extends FolderObjectRemote {

}
