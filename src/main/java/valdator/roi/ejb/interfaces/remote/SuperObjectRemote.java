package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * The session bean of a class: creates, changes, copies and deletes its objects.
 */
public interface SuperObjectRemote extends EJBObject {

   public SuperObjectClientBean create(SessionController sessionController, SuperObjectClientBeanDefinition def)
         throws RemoteException, Exception;

   public void update(SessionController sessionController, SuperObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def) throws RemoteException, Exception;

   public SuperObjectClientBean copy(SessionController sessionController, SuperObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def) throws RemoteException, Exception;

   public void delete(SessionController sessionController, SuperObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def, SuperObjectEntityRemote entity) throws RemoteException, Exception;
}
