package valdator.roi.ejb.interfaces.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * One sequence of SEQUENCE_T.
 */
public interface RoiSequenceIdEntityRemote extends EJBObject {

   /**
    * reserves amount ids and returns the first.
    */
   public Long getSequenceId(long amount) throws RemoteException, Exception;
}
