package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * The session bean of global objects: parents and paths, relations, access, the trash, scope ACLs
 * and versions (check out/in).
 */
public interface GlobalObjectRemote extends SuperObjectRemote {

   public FolderObjectClientBean[] getParents(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws RemoteException, Exception;

   public SuperObjectClientBean[] getSpecificParents(SessionController sessionController,
         GlobalObjectClientBean clientBean, String className) throws RemoteException, Exception;

   public FolderObjectClientBean getParent(SessionController sessionController, GlobalObjectClientBean clientBean,
         String name) throws RemoteException, Exception;

   public String getAnyFolderPath(SessionController sessionController, GlobalObjectClientBean clientBean,
         Long rootFolderId) throws RemoteException, Exception;

   public String[] getAllFolderPath(SessionController sessionController, GlobalObjectClientBean clientBean,
         Long rootFolderId) throws RemoteException, Exception;

   public Hashtable getAllFolderPathObjects(SessionController sessionController, GlobalObjectClientBean clientBean,
         Long startFolderId, Long rootFolderId) throws RemoteException, Exception;

   public RelationObjectClientBean[] getRightwardRelations(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws RemoteException, Exception;

   public Long[] getRightwardIdsFromRelations(Long id, String relationName) throws RemoteException, Exception;

   public RelationObjectClientBean[] getRightwardRelationsByClassId(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws RemoteException, Exception;

   public GlobalObjectClientBean[] getRightwardRelationObjects(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws RemoteException, Exception;

   public int getLeftwardRelationCount(SessionController sessionController, GlobalObjectClientBean clientBean,
         String relationName) throws RemoteException, Exception;

   public RelationObjectClientBean[] getLeftwardRelations(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws RemoteException, Exception;

   public RelationObjectClientBean[] getLeftwardRelationsByClassId(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws RemoteException, Exception;

   public RelationObjectClientBean[] getRelations(SessionController sessionController, String relationName,
         String attributeNameThis, GlobalObjectClientBean clientBean, String attributeNameObject, Object valueObject)
         throws RemoteException, Exception;

   public RelationObjectClientBean[] getRelations(SessionController sessionController, String relationName,
         String attributeNameThis, GlobalObjectClientBean clientBean, String classNameObject,
         String attributeNameObject, Object valueObject) throws RemoteException, Exception;

   public GlobalObjectClientBean[] getLeftwardRelationObjects(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws RemoteException, Exception;

   public GlobalObjectClientBean[] getLeftwardGenericRelationObjects(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationType) throws RemoteException, Exception;

   public GlobalObjectClientBean[] getRightwardGenericRelationObjects(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationType) throws RemoteException, Exception;

   public RelationObjectClientBean[] getLeftwardGenericRelations(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationType) throws RemoteException, Exception;

   public RelationObjectClientBean[] getRightwardGenericRelations(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationType) throws RemoteException, Exception;

   public RelationObjectClientBean addRelationship(SessionController sessionController,
         GlobalObjectClientBean clientBean, GlobalObjectClientBean rightObject, RelationObjectClientBeanDefinition relDef)
         throws RemoteException, Exception;

   public void removeRelationship(SessionController sessionController, GlobalObjectClientBean clientBean,
         RelationObjectClientBean relation) throws RemoteException, Exception;

   public void removeRelationship(SessionController sessionController, GlobalObjectClientBean clientBean,
         RelationObjectClientBean[] relations) throws RemoteException, Exception;

   public void leaveAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def, AccessControlListObjectClientBean acl) throws RemoteException, Exception;

   /**
    * the access bits the directory object has on the object.
    */
   public long checkEffectiveAccess(SessionController sessionController, GlobalObjectClientBean clientBean,
         DirectoryObjectClientBean directoryObject, long accessLevel) throws RemoteException, Exception;

   public int getMainObjectCount(SessionController sessionController, String className, Long id)
         throws RemoteException, Exception;

   public void deleteToRecycling(SessionController sessionController, GlobalObjectClientBean clientBean,
         GlobalObjectClientBeanDefinition def) throws RemoteException, Exception;

   public void undelete(SessionController sessionController, GlobalObjectClientBean clientBean,
         GlobalObjectClientBeanDefinition def) throws RemoteException, Exception;

   public long[] getAllAclIDs(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws RemoteException, Exception;

   public boolean isScopeAclSet(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean acl, int isScope) throws RemoteException, Exception;

   public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean acl) throws RemoteException, Exception;

   public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean[] acls) throws RemoteException, Exception;

   public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws RemoteException, Exception;

   public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def)
         throws RemoteException, Exception;

   public AccessControlListObjectClientBean[] getScopeAcls(SessionController sessionController,
         GlobalObjectClientBean clientBean) throws RemoteException, Exception;

   public long[] getScopeAclsById(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws RemoteException, Exception;

   public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean acl) throws RemoteException, Exception;

   public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean[] acls) throws RemoteException, Exception;

   public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws RemoteException, Exception;

   public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def)
         throws RemoteException, Exception;

   public void deleteAllScopeAcls(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws RemoteException, Exception;

   public void deleteAllScopeAcls(SessionController sessionController, GlobalObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def) throws RemoteException, Exception;

   public void executeAfterUpdate(SessionController sessionController, GlobalObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def) throws RemoteException, Exception;

   public GlobalObjectClientBean checkOut(SessionController sessionController, GlobalObjectClientBean clientBean,
         GlobalObjectClientBean versionToCheckOut) throws RemoteException, Exception;

   public GlobalObjectClientBean checkIn(SessionController sessionController, String checkInComment,
         String versionNumber, boolean isMajorVersion, GlobalObjectClientBean clientBean)
         throws RemoteException, Exception;

   public void cancelCheckOut(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws RemoteException, Exception;

   public FolderObjectClientBean getPWCFolder(SessionController sessionController) throws RemoteException, Exception;
}
