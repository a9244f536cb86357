package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

public interface RelationObjectRemote extends InternalObjectRemote {

   /**
    * copies the relation's right object for a copied left object.
    */
   public void copyRightObject(SessionController sessionController, SuperObjectClientBeanDefinition def,
         RelationObjectClientBean relation, SuperObjectClientBean newLeftObject) throws RemoteException, Exception;
}
