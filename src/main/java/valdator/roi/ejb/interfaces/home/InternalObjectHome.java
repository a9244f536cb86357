package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.InternalObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface InternalObjectHome extends EJBHome {

   public InternalObjectRemote create() throws CreateException, RemoteException;
}
