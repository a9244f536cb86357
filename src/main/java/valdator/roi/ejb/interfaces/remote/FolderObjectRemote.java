package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

/**
 * The session bean of folders: their items (folder relations).
 */
public interface FolderObjectRemote extends GlobalObjectRemote {

   /**
    * the items the session may see, of the given classes (null: all) and matching the conditions
    * (as SystemSessionRemote.getSuperObjectByAttributes takes them; null: none).
    */
   public GlobalObjectClientBean[] getItems(SessionController sessionController, FolderObjectClientBean folder,
         String[] classNames, String[] attributeNames, Object[] values, int[] qualifications, boolean[] ignoreCase,
         int[] clauses) throws RemoteException, Exception;

   /**
    * the item with this name (case insensitive), null when there is none.
    */
   public GlobalObjectClientBean getItem(SessionController sessionController, FolderObjectClientBean folder,
         String name) throws RemoteException, Exception;

   public void addItem(SessionController sessionController, FolderObjectClientBean folder,
         GlobalObjectClientBean item, GlobalObjectClientBeanDefinition def) throws RemoteException, Exception;

   public void removeItem(SessionController sessionController, FolderObjectClientBean folder,
         GlobalObjectClientBean item, GlobalObjectClientBeanDefinition def) throws RemoteException, Exception;

   /**
    * puts the objects of the delete relations back into the folder.
    */
   public void reorgDeletedItems(SessionController sessionController, FolderObjectClientBean folder,
         FolderDeleteRelationObjectClientBean[] deleteRelations) throws RemoteException, Exception;
}
