package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.AttributeRelationObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AttributeRelationObjectHome extends EJBHome {

   public AttributeRelationObjectRemote create() throws CreateException, RemoteException;
}
