package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.AllocationRelationObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AllocationRelationObjectHome extends EJBHome {

   public AllocationRelationObjectRemote create() throws CreateException, RemoteException;
}
