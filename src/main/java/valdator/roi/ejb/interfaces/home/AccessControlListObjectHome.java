package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.AccessControlListObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AccessControlListObjectHome extends EJBHome {

   public AccessControlListObjectRemote create() throws CreateException, RemoteException;
}
