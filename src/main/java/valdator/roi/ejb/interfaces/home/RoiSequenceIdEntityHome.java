package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.common.DbRoiSequencePrimaryKey;
import valdator.roi.ejb.interfaces.remote.RoiSequenceIdEntityRemote;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface RoiSequenceIdEntityHome extends EJBHome {

   public RoiSequenceIdEntityRemote findByPrimaryKey(DbRoiSequencePrimaryKey pk) throws FinderException,
         RemoteException;
}
