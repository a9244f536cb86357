package valdator.desk4web.address.ejb.interfaces.home;

import valdator.desk4web.address.ejb.interfaces.remote.D4wAddressMailingListRelationRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJB home for D4wAddressMailingListRelation; create fails with CreateException or RemoteException.
 */
public interface D4wAddressMailingListRelationHome extends EJBHome {
    public D4wAddressMailingListRelationRemote create() throws CreateException, RemoteException;
}
