package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.ContentRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ContentHome extends EJBHome {

   public ContentRemote create() throws CreateException, RemoteException;
}
