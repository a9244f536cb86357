/*
 * EJB home for the address image bean; create returns a remote interface that extends
 * FileObjectRemote.
 */
package valdator.desk4web.address.ejb.interfaces.home;

import valdator.desk4web.address.ejb.interfaces.remote.D4wAddressImageRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface D4wAddressImageHome extends EJBHome {
    public D4wAddressImageRemote create() throws CreateException, RemoteException;
}
