package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.DataBaseObjectEntityRemote;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface DataBaseObjectEntityHome extends EJBHome {

   public DataBaseObjectEntityRemote findByPrimaryKey(SessionController sessionController, DbPrimaryKey pk,
         Hashtable attributes) throws FinderException, RemoteException;
}
