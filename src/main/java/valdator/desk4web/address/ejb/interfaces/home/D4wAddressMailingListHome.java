package valdator.desk4web.address.ejb.interfaces.home;

import valdator.desk4web.address.ejb.interfaces.remote.D4wAddressMailingListRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJB home for D4wAddressMailingList; create fails with CreateException or RemoteException.
 */
public interface D4wAddressMailingListHome extends EJBHome {
    public D4wAddressMailingListRemote create() throws CreateException, RemoteException;
}
