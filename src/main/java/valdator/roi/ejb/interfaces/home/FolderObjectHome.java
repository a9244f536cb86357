package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.FolderObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface FolderObjectHome extends EJBHome {

   public FolderObjectRemote create() throws CreateException, RemoteException;
}
