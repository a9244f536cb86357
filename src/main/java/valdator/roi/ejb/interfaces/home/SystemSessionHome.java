package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.SystemSessionRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SystemSessionHome extends EJBHome {

   public SystemSessionRemote create() throws CreateException, RemoteException;
}
