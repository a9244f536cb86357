package valdator.desk4web.address.ejb.interfaces.home;

import valdator.desk4web.address.ejb.interfaces.remote.D4wAddressFolderRelationRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJB home for D4wAddressFolderRelation; create fails with CreateException or RemoteException.
 */
public interface D4wAddressFolderRelationHome extends EJBHome {
    public D4wAddressFolderRelationRemote create() throws CreateException, RemoteException;
}
