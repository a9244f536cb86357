/*
 * EJB home for the address image relation bean; create returns a remote that extends
 * AllocationRelationObjectRemote.
 */
package valdator.desk4web.address.ejb.interfaces.home;

import valdator.desk4web.address.ejb.interfaces.remote.D4wAddressImageRelationRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface D4wAddressImageRelationHome extends EJBHome {
	public D4wAddressImageRelationRemote create() throws CreateException, RemoteException;
}
