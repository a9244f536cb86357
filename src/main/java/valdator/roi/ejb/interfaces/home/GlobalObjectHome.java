package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.GlobalObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GlobalObjectHome extends EJBHome {

   public GlobalObjectRemote create() throws CreateException, RemoteException;
}
