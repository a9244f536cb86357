package valdator.roi.ejb.interfaces.remote;

import valdator.commons.statistic.PerformanceValueHolder;
import valdator.commons.statistic.SystemCheck;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.InitSessionReturnBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManagerBean;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * The session of a SessionController on the server: login, finding objects by id, path and
 * attributes, creating objects, users and their passwords, the trash, the event assistance and the
 * figures of the database.
 */
public interface SystemSessionRemote extends EJBObject {

   public void initApplicationContainer(SessionController sessionController) throws RemoteException, Exception;

   /**
    * checks the credential and sets the login user of the session.
    */
   public InitSessionReturnBean initSession(SessionController sessionController, CredentialObject credential)
         throws RemoteException, Exception;

   public String getEncodedNTPassword(SessionController sessionController, CredentialObject credential)
         throws RemoteException, Exception;

   public void changeCredential(SessionController sessionController, String userName, String oldCred, String newCred)
         throws RemoteException, Exception;

   public void changePasswordToDes(SessionController sessionController, String userName)
         throws RemoteException, Exception;

   public void changeValdatorPassword(SessionController sessionController, DirectoryUserObjectClientBean user,
         String encodedPassword) throws RemoteException, Exception;

   public String getUserNameByAliasName(SessionController sessionController, String aliasName)
         throws RemoteException, Exception;

   public DirectoryUserObjectClientBean createUser(SessionController sessionController,
         UserManagerBean userManagerBean) throws RemoteException, Exception;

   public DirectoryUserObjectClientBean getDirectoryUserFromEmailAddress(SessionController sessionController,
         String emailAddress) throws RemoteException, Exception;

   public FolderObjectClientBean getRootFolder(SessionController sessionController) throws RemoteException, Exception;

   public GlobalObjectClientBean getGlobalObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey pk)
         throws RemoteException, Exception;

   public InternalObjectClientBean getInternalObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey pk)
         throws RemoteException, Exception;

   public DataBaseObjectClientBean getDataBaseObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey pk)
         throws RemoteException, Exception;

   public DataBaseObjectClientBean getDataBaseObjectById(SessionController sessionController, Long id)
         throws RemoteException, Exception;

   public boolean existGlobalObjectById(SessionController sessionController, Long id) throws RemoteException, Exception;

   public void checkCompleteObjectAccess(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws RemoteException, Exception;

   public GlobalObjectClientBean createGlobalObject(SessionController sessionController,
         GlobalObjectClientBeanDefinition def) throws RemoteException, Exception;

   public InternalObjectClientBean createInternalObject(SessionController sessionController,
         InternalObjectClientBeanDefinition def) throws RemoteException, Exception;

   public DataBaseObjectClientBean createDataBaseObject(SessionController sessionController,
         DataBaseObjectClientBeanDefinition def) throws RemoteException, Exception;

   public void updateDataBaseObject(SessionController sessionController, DataBaseObjectClientBeanDefinition def,
         ClassObjectClientBean classObject) throws RemoteException, Exception;

   public SuperObjectClientBean createSuperObject(SessionController sessionController,
         SuperObjectClientBeanDefinition def) throws RemoteException, Exception;

   public ClassObjectClientBean getRootClassObjectFromClassId(SessionController sessionController, Long classId)
         throws RemoteException, Exception;

   public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, String fullPath)
         throws RemoteException, Exception;

   public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, String fullPath,
         boolean caseSensitive) throws RemoteException, Exception;

   public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, Long folderId,
         String fullPath) throws RemoteException, Exception;

   public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController,
         FolderObjectClientBean folder, String fullPath) throws RemoteException, Exception;

   public GlobalObjectClientBean findGlobalObjectByPathFromRoot(SessionController sessionController, String fullPath)
         throws RemoteException, Exception;

   public FormatObjectClientBean getFormatByExtension(SessionController sessionController, String extension)
         throws RemoteException, Exception;

   public FormatObjectClientBean getFormatByMimeType(SessionController sessionController, String mimeType)
         throws RemoteException, Exception;

   public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController,
         String attributeName, Object value, boolean ignoreCase, ClassObjectClientBean classObject)
         throws RemoteException, Exception;

   public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController,
         String attributeName, Object value, boolean ignoreCase, String operator, ClassObjectClientBean classObject)
         throws RemoteException, Exception;

   public SuperObjectClientBean[] getSuperObjectByAttributes(SessionController sessionController,
         ClassObjectClientBean classObject, String[] attributeName, Object[] value, int[] qualification,
         boolean[] ignorecase, int[] clause, String[] sortAttribute, int[] sortOrder) throws RemoteException, Exception;

   public boolean isObjectExistant(SessionController sessionController, String className, String name)
         throws RemoteException, Exception;

   public GlobalObjectClientBean[] getMyDeletedObjects(SessionController sessionController)
         throws RemoteException, Exception;

   public GlobalObjectClientBean[] getAllDeletedObjects(SessionController sessionController)
         throws RemoteException, Exception;

   public long getScopeAclCount(SessionController sessionController, AccessControlListObjectClientBean acl)
         throws RemoteException, Exception;

   public AssociatedGroupOfDirectoryObject[] getAssociatedGroupOfDirectoryObject(SessionController sessionController,
         DirectoryObjectClientBean directoryObject, int depth, boolean unique) throws RemoteException, Exception;

   public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryUser(SessionController sessionController,
         DirectoryUserObjectClientBean directoryUserObject) throws RemoteException, Exception;

   public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryGroup(SessionController sessionController,
         DirectoryGroupObjectClientBean directoryGroupObject, boolean directOnly) throws RemoteException, Exception;

   public void updateFirstAssociatedAclRelation(SessionController sessionController,
         GlobalObjectClientBean offsetForParentClientBean, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean newAcl, GlobalObjectClientBean doNotCheckClientBean)
         throws RemoteException, Exception;

   public ArrayList getEventAssistanceList(SessionController sessionController, String[] classNames, int amount,
         long after) throws RemoteException, Exception;

   public void setEventAssistanceEntryRead(SessionController sessionController, Long objectId)
         throws RemoteException, Exception;

   public void setEventAssistanceEntryUnRead(SessionController sessionController, Long objectId)
         throws RemoteException, Exception;

   public void setEventAssistanceAllRead(SessionController sessionController) throws RemoteException, Exception;

   public void eventAssistanceDeleteExpirationObjects(SessionController sessionController)
         throws RemoteException, Exception;

   public Hashtable getAllTableCount(SessionController sessionController) throws RemoteException, Exception;

   public int getIndexCounter(SessionController sessionController) throws RemoteException, Exception;

   public long getFreeDBSize(SessionController sessionController) throws RemoteException, Exception;

   public long getDbSize(SessionController sessionController) throws RemoteException, Exception;

   public void reInitStartup(SessionController sessionController) throws RemoteException, Exception;

   public void performanceTestDb(SessionController sessionController, Map<String, PerformanceValueHolder> times,
         SystemCheck systemCheck) throws RemoteException, Exception;

   public String getDatabaseDriverName(SessionController sessionController) throws RemoteException, Exception;
}
