package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBObject;

/**
 * The entity of one object: its rows in every table of its class chain.
 */
public interface SuperObjectEntityRemote extends EJBObject {

   public Long getId(SessionController sessionController) throws RemoteException, Exception;

   /**
    * all attributes of the object (attribute name -> AttributeValue), with ID and CLASSID.
    */
   public Hashtable getAttributeObjectHash() throws RemoteException, Exception;

   public AttributeValue getAttribute(SessionController sessionController, String name) throws RemoteException, Exception;

   /**
    * reads the rows again.
    */
   public void reload(SessionController sessionController) throws RemoteException, Exception;
}
