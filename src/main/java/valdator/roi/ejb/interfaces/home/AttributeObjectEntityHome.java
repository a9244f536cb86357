package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.AttributeObjectEntityRemote;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface AttributeObjectEntityHome extends EJBHome {

   public AttributeObjectEntityRemote findByPrimaryKey(SessionController sessionController, DbPrimaryKey pk,
         Hashtable attributes) throws FinderException, RemoteException;
}
