package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.DirectoryUserObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DirectoryUserObjectHome extends EJBHome {

   public DirectoryUserObjectRemote create() throws CreateException, RemoteException;
}
