package valdator.desk4web.address.ejb.interfaces.home;

import valdator.desk4web.address.ejb.interfaces.remote.D4wAddressFolderRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJB home for D4wAddressFolder; create fails with CreateException or RemoteException.
 */
public interface D4wAddressFolderHome extends EJBHome {
    public D4wAddressFolderRemote create() throws CreateException, RemoteException;
}
