package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.EventAgentRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface EventAgentHome extends EJBHome {

   public EventAgentRemote create() throws CreateException, RemoteException;
}
