package valdator.roi.lucene.ejb.interfaces.home;

import valdator.roi.lucene.ejb.interfaces.remote.RoiIndexRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the index session bean (RoiIndexEJB), bound as ejb/RoiIndex.
 */
public interface RoiIndexHome extends EJBHome {

	public RoiIndexRemote create() throws CreateException, RemoteException;

}
