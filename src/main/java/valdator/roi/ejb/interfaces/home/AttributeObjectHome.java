package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.AttributeObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AttributeObjectHome extends EJBHome {

   public AttributeObjectRemote create() throws CreateException, RemoteException;
}
