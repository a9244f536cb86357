package valdator.desk4web.address.ejb.interfaces.remote;

import valdator.roi.ejb.interfaces.remote.FileObjectRemote;

/**
 * Interface for the D4wAddressImageBean.
 */
public interface D4wAddressImageRemote extends FileObjectRemote {

}
