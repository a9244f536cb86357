package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.FileObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface FileObjectHome extends EJBHome {

   public FileObjectRemote create() throws CreateException, RemoteException;
}
