package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.RelationObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RelationObjectHome extends EJBHome {

   public RelationObjectRemote create() throws CreateException, RemoteException;
}
