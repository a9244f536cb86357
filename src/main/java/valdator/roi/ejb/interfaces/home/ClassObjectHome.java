package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.ClassObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ClassObjectHome extends EJBHome {

   public ClassObjectRemote create() throws CreateException, RemoteException;
}
