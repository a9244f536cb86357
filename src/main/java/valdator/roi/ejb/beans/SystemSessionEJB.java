package valdator.roi.ejb.beans;

import valdator.commons.statistic.PerformanceValueHolder;
import valdator.commons.statistic.SystemCheck;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.FirstAssociatedRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.BaseCredentialManager;
import valdator.roi.ejb.common.ClassBasedAuthInterface;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.InitSessionReturnBean;
import valdator.roi.ejb.common.RoiCredentialManager;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.StartupInitializer;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.exception.RoiException;
import valdator.support.common.DBTester;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.ejb.SessionBean;

/**
 * The session of a SessionController on the server (ejb/SystemSession): login, the objects by id,
 * path and attributes, creating objects and users, passwords, the trash, the event assistance and
 * the figures of the database.
 */
public class SystemSessionEJB extends SuperObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   /** clones of the session made by this bean for its own work are in admin mode */
   private boolean adminFlag;

   /** the size of the database, refreshed by DbSizeUpdateTimer */
   private static long dbSize = -1;

   public boolean getAdminFlag() {
      return adminFlag;
   }

   /** a clone of the session in admin mode, for the bean's own lookups */
   private SessionController asAdmin(SessionController sessionController) throws Exception {
      adminFlag = true;
      try {
         return sessionController.clone(this);
      } finally {
         adminFlag = false;
      }
   }

   // ---------------------------------------------------------------------------------------------
   // login
   // ---------------------------------------------------------------------------------------------

   /** reads the classes, attributes and formats into the session (once, then as clones) */
   public void initApplicationContainer(SessionController sessionController) throws Exception {
      StartupInitializer.init(sessionController, this);
   }

   /**
    * checks the credential (a trusted class of the server, or the password by the user's credential
    * manager) and makes the user the session's login user.
    */
   public InitSessionReturnBean initSession(SessionController sessionController, CredentialObject credential)
         throws Exception {
      String userName = credential.getUserName();
      String realName = getUserNameByAliasName(sessionController, userName);
      SessionController admin = asAdmin(sessionController);
      DirectoryUserObjectClientBean user = (realName == null) ? null : admin.getUserByName(realName);
      if (user == null) {
         ExceptionUtils.handleException("Wrong user or password", "valdator.roi.remote.exception.UserNotFound", 201);
      }
      ClassBasedAuthInterface auth = credential.getAuthInterface();
      boolean authenticated = (auth != null && auth.isClassBasedAuthActive()) || credential.isAuthenticatedByHandler()
            || credential.isAuthenticatedExternally();
      if (!authenticated) {
         credential.setCredentialManager(user.getCredentialManager());
         BaseCredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
         authenticated = cm.checkCredential(admin, credential, user);
      }
      if (!authenticated) {
         ExceptionUtils.handleException("Wrong user or password", "valdator.roi.remote.exception.WrongPassword", 31);
      }
      boolean wasAdmin = sessionController.isAdminEnabled();
      sessionController.setAdministrationModeEnabledDisabled(true, this);
      try {
         sessionController.initDirectoryUserObject(user.getName());
      } finally {
         sessionController.setAdministrationModeEnabledDisabled(wasAdmin, this);
      }
      InitSessionReturnBean ret = new InitSessionReturnBean();
      ret.setServerTime(System.currentTimeMillis());
      ret.setUserName(user.getName());
      return ret;
   }

   /** the reversibly encoded password of the user (ROICREDENTIALMANAGER.NTPASSWORD), null if none */
   public String getEncodedNTPassword(SessionController sessionController, CredentialObject credential)
         throws Exception {
      String realName = getUserNameByAliasName(sessionController, credential.getUserName());
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select NTPASSWORD from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ?");
         try {
            pstmt.setString(1, realName);
            ResultSet rs = pstmt.executeQuery();
            String nt = rs.next() ? rs.getString(1) : null;
            rs.close();
            return (nt == null || nt.length() == 0) ? null : nt;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   /** a new password: the old one must fit unless the session is in admin mode */
   public void changeCredential(SessionController sessionController, String userName, String oldCred, String newCred)
         throws Exception {
      SessionController admin = asAdmin(sessionController);
      DirectoryUserObjectClientBean user = admin.getUserByName(userName);
      if (user == null) {
         ExceptionUtils.handleException("User not found: " + userName, "valdator.roi.remote.exception.UserNotFound", 201);
      }
      if (!sessionController.isAdminEnabled()) {
         CredentialObject credential = new CredentialObject();
         credential.setUserName(userName);
         credential.setPassWord(oldCred);
         credential.setCredentialManager(user.getCredentialManager());
         if (!BaseCredentialManager.getCredentialManager(credential).checkCredential(admin, credential, user)) {
            ExceptionUtils.handleException("Wrong user or password", "valdator.roi.remote.exception.WrongPassword", 31);
         }
      }
      UserManagerBean umb = new UserManagerBean();
      umb.setUserName(user.getName());
      umb.setPassword(newCred);
      new UserManager(admin).update(umb, user);
   }

   /** re-encodes a password kept in the old form in the current one */
   public void changePasswordToDes(SessionController sessionController, String userName) throws Exception {
      SessionController admin = asAdmin(sessionController);
      DirectoryUserObjectClientBean user = admin.getUserByName(userName);
      CredentialObject credential = new CredentialObject();
      credential.setUserName(userName);
      String old = getEncodedNTPassword(sessionController, credential);
      if (user == null || old == null) {
         return;
      }
      RoiCredentialManager rcm = new RoiCredentialManager();
      String clear = rcm.getDecodedNTPasswordOld(admin, old, user);
      if (clear != null) {
         changeValdatorPassword(sessionController, user, rcm.getEncodedNTPassword(admin, clear, user.getName()));
      }
   }

   public void changeValdatorPassword(SessionController sessionController, DirectoryUserObjectClientBean user,
         String encodedPassword) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "update ROICREDENTIALMANAGER set NTPASSWORD = ? where DISTINGUISHEDNAME = ?");
         try {
            pstmt.setString(1, encodedPassword);
            pstmt.setString(2, user.getName());
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   /** the user name of the alias (ROICREDENTIALALIASES), the name itself when it is no alias */
   public String getUserNameByAliasName(SessionController sessionController, String aliasName) throws Exception {
      if (aliasName == null) {
         return null;
      }
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select DISTINGUISHEDNAME from ROICREDENTIALALIASES where ALIAS = ?");
         try {
            pstmt.setString(1, aliasName);
            ResultSet rs = pstmt.executeQuery();
            String name = rs.next() ? rs.getString(1) : aliasName;
            rs.close();
            return name;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   public DirectoryUserObjectClientBean createUser(SessionController sessionController, UserManagerBean userManagerBean)
         throws Exception {
      if (!sessionController.isAdminEnabled()) {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAdminAccess", 22);
      }
      return new UserManager(sessionController).create(userManagerBean);
   }

   public DirectoryUserObjectClientBean getDirectoryUserFromEmailAddress(SessionController sessionController,
         String emailAddress) throws Exception {
      SuperObjectClientBean[] profiles = getSuperObjectByAttribute(sessionController,
            EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE, emailAddress, true,
            sessionController.getClassObject(EmailUserProfileObjectClientBean.CLASS_NAME));
      if (profiles == null) {
         return null;
      }
      // the profiles of deleted or gone users are left out
      for (SuperObjectClientBean profile : profiles) {
         try {
            DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) ((GlobalObjectClientBean) profile).getAttribute(
                  UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
            if (user != null && user.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong() == 0) {
               return user;
            }
         } catch (RoiException e) {
            if (e.getErrorCode() != 100) {
               throw e;
            }
         }
      }
      return null;
   }

   // ---------------------------------------------------------------------------------------------
   // objects by id
   // ---------------------------------------------------------------------------------------------

   /** the root folder: the folder in no folder (the first one) */
   public FolderObjectClientBean getRootFolder(SessionController sessionController) throws Exception {
      Long id = null;
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         ObjectTables.ClassData folderClass = ObjectTables.getClass(conn, FolderObjectClientBean.CLASS_NAME);
         List<long[]> rows = ObjectTables.find(conn, folderClass.id, null, null, null, null, null, null, null, false,
               "t0.ID not in (select r.RIGHTOBJECT from RELATIONOBJECT r)", null);
         if (!rows.isEmpty()) {
            id = new Long(rows.get(0)[0]);
         }
      } finally {
         cu.closeConnection();
      }
      if (id == null) {
         ExceptionUtils.handleException("Root folder not found", "valdator.roi.remote.exception.FolderNotFound", 64);
      }
      DbPrimaryKey pk = new DbPrimaryKey(sessionController);
      pk.id = id;
      return (FolderObjectClientBean) getGlobalObjectByPrimaryKey(sessionController, pk);
   }

   public GlobalObjectClientBean getGlobalObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey pk)
         throws Exception {
      GlobalObjectClientBean cb = (GlobalObjectClientBean) getClientBean(sessionController, pk.id, "GLOBALOBJECT");
      if (cb == null) {
         ExceptionUtils.handleException("Object not found: " + pk.id, "valdator.roi.remote.exception.ObjectNotFound", 100);
      }
      if (!sessionController.isAdminEnabled() && pk.getCheckObjectAccess()) {
         checkCompleteObjectAccess(sessionController, cb);
      }
      return cb;
   }

   public InternalObjectClientBean getInternalObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey pk)
         throws Exception {
      InternalObjectClientBean cb = (InternalObjectClientBean) getClientBean(sessionController, pk.id, "INTERNALOBJECT");
      if (cb == null) {
         ExceptionUtils.handleException("Object not found: " + pk.id, "valdator.roi.remote.exception.ObjectNotFound", 100);
      }
      return cb;
   }

   /** the internal object with this id (StartupInitializer reads the formats so) */
   public InternalObjectClientBean getInternalObjectById(SessionController sessionController, Long id) throws Exception {
      DbPrimaryKey pk = new DbPrimaryKey(sessionController);
      pk.id = id;
      return getInternalObjectByPrimaryKey(sessionController, pk);
   }

   public DataBaseObjectClientBean getDataBaseObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey pk)
         throws Exception {
      DataBaseObjectClientBean cb = (DataBaseObjectClientBean) getClientBean(sessionController, pk.id, "DATABASEOBJECT");
      if (cb == null) {
         ExceptionUtils.handleException("Object not found: " + pk.id, "valdator.roi.remote.exception.ObjectNotFound", 100);
      }
      return cb;
   }

   public DataBaseObjectClientBean getDataBaseObjectById(SessionController sessionController, Long id) throws Exception {
      DbPrimaryKey pk = new DbPrimaryKey(sessionController);
      pk.id = id;
      return getDataBaseObjectByPrimaryKey(sessionController, pk);
   }

   public boolean existGlobalObjectById(SessionController sessionController, Long id) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         return ObjectTables.getClassId(cu.getConnection(), "GLOBALOBJECT", id) != null;
      } finally {
         cu.closeConnection();
      }
   }

   /** the session must see the object (see access, bit 1) */
   public void checkCompleteObjectAccess(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws Exception {
      if (!clientBean.checkEffectiveAccess(1L)) {
         ExceptionUtils.handleException("No Access to object " + clientBean.getId(), "valdator.roi.remote.exception.NoAccess", 21);
      }
   }

   // ---------------------------------------------------------------------------------------------
   // creating
   // ---------------------------------------------------------------------------------------------

   public GlobalObjectClientBean createGlobalObject(SessionController sessionController,
         GlobalObjectClientBeanDefinition def) throws Exception {
      return (GlobalObjectClientBean) getRemote(sessionController, def.getClassId()).create(sessionController, def);
   }

   public InternalObjectClientBean createInternalObject(SessionController sessionController,
         InternalObjectClientBeanDefinition def) throws Exception {
      return (InternalObjectClientBean) getRemote(sessionController, def.getClassId()).create(sessionController, def);
   }

   public DataBaseObjectClientBean createDataBaseObject(SessionController sessionController,
         DataBaseObjectClientBeanDefinition def) throws Exception {
      DataBaseObjectClientBean cb = (DataBaseObjectClientBean) getRemote(sessionController, def.getClassId()).create(
            sessionController, def);
      ObjectTables.reInit();
      return cb;
   }

   /** changes a class or attribute object (the definition's id) */
   public void updateDataBaseObject(SessionController sessionController, DataBaseObjectClientBeanDefinition def,
         ClassObjectClientBean classObject) throws Exception {
      DataBaseObjectClientBean cb = getDataBaseObjectById(sessionController, def.getId());
      cb.update(def);
      ObjectTables.reInit();
   }

   public SuperObjectClientBean createSuperObject(SessionController sessionController,
         SuperObjectClientBeanDefinition def) throws Exception {
      return getRemote(sessionController, def.getClassId()).create(sessionController, def);
   }

   /** the class object of the root class of the class (DATABASEOBJECT, GLOBALOBJECT or INTERNALOBJECT) */
   public ClassObjectClientBean getRootClassObjectFromClassId(SessionController sessionController, Long classId)
         throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         for (ObjectTables.ClassData c : ObjectTables.getChain(conn, classId)) {
            if (c.table != null) {
               return sessionController.getClassObject(c.id);
            }
         }
      } finally {
         cu.closeConnection();
      }
      return null;
   }

   // ---------------------------------------------------------------------------------------------
   // paths
   // ---------------------------------------------------------------------------------------------

   public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, String fullPath)
         throws Exception {
      return findGlobalObjectByPath(sessionController, fullPath, false);
   }

   public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, String fullPath,
         boolean caseSensitive) throws Exception {
      return findPath(sessionController, sessionController.getRootFolder(), fullPath, caseSensitive);
   }

   public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, Long folderId,
         String fullPath) throws Exception {
      return findPath(sessionController, (FolderObjectClientBean) sessionController.getGlobalObjectById(folderId),
            fullPath, false);
   }

   public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController,
         FolderObjectClientBean folder, String fullPath) throws Exception {
      return findPath(sessionController, folder, fullPath, false);
   }

   public GlobalObjectClientBean findGlobalObjectByPathFromRoot(SessionController sessionController, String fullPath)
         throws Exception {
      return findPath(sessionController, getRootFolder(sessionController), fullPath, false);
   }

   /**
    * the object at the path (names separated by /) below the folder; null when a part is missing.
    */
   private GlobalObjectClientBean findPath(SessionController sessionController, FolderObjectClientBean folder,
         String fullPath, boolean caseSensitive) throws Exception {
      GlobalObjectClientBean current = folder;
      StringTokenizer st = new StringTokenizer((fullPath == null) ? "" : fullPath.replace('\\', '/'), "/");
      while (st.hasMoreTokens()) {
         String name = st.nextToken();
         if (!(current instanceof FolderObjectClientBean)) {
            return null;
         }
         GlobalObjectClientBean item = ((FolderObjectClientBean) current).getItem(name);
         if (item == null || (caseSensitive && !item.getName().equals(name))) {
            return null;
         }
         current = item;
      }
      return current;
   }

   // ---------------------------------------------------------------------------------------------
   // formats
   // ---------------------------------------------------------------------------------------------

   /** the format of the extension; files without a known extension get the format bin */
   public FormatObjectClientBean getFormatByExtension(SessionController sessionController, String extension)
         throws Exception {
      FormatObjectClientBean format = findFormat(sessionController, "EXTENSION", extension);
      if (format == null) {
         format = findFormat(sessionController, "EXTENSION", "bin");
      }
      return format;
   }

   public FormatObjectClientBean getFormatByMimeType(SessionController sessionController, String mimeType)
         throws Exception {
      return findFormat(sessionController, "MIMETYPE", mimeType);
   }

   private FormatObjectClientBean findFormat(SessionController sessionController, String attribute, String value)
         throws Exception {
      if (value == null) {
         return null;
      }
      SuperObjectClientBean[] formats = getSuperObjectByAttribute(sessionController, attribute, value, true,
            sessionController.getClassObject(FormatObjectClientBean.CLASS_NAME));
      return (formats == null) ? null : (FormatObjectClientBean) formats[0];
   }

   // ---------------------------------------------------------------------------------------------
   // searching by attributes
   // ---------------------------------------------------------------------------------------------

   public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController,
         String attributeName, Object value, boolean ignoreCase, ClassObjectClientBean classObject) throws Exception {
      // a value with % is a pattern (like)
      int q = (value instanceof String && ((String) value).indexOf('%') >= 0) ? 8 : 0;
      return getSuperObjectByAttributes(sessionController, classObject, new String[] {attributeName},
            new Object[] {value}, new int[] {q}, new boolean[] {ignoreCase}, null, null, null);
   }

   /** as above, with the SQL operator (=, &lt;, &lt;=, &gt;, &gt;=, &lt;&gt;, like) */
   public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController,
         String attributeName, Object value, boolean ignoreCase, String operator, ClassObjectClientBean classObject)
         throws Exception {
      int q = 0;
      for (int i = 0; i <= 10; i++) {
         if (ObjectTables.getOperator(i).equalsIgnoreCase(operator.trim())) {
            q = i;
            break;
         }
      }
      return getSuperObjectByAttributes(sessionController, classObject, new String[] {attributeName},
            new Object[] {value}, new int[] {q}, new boolean[] {ignoreCase}, null, null, null);
   }

   /**
    * the objects of the class (and its subclasses) matching the conditions, those the session may
    * see, sorted; null when there are none.
    */
   public SuperObjectClientBean[] getSuperObjectByAttributes(SessionController sessionController,
         ClassObjectClientBean classObject, String[] attributeName, Object[] value, int[] qualification,
         boolean[] ignorecase, int[] clause, String[] sortAttribute, int[] sortOrder) throws Exception {
      List<long[]> rows;
      String rootTable;
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         rootTable = ObjectTables.getRootTable(conn, classObject.getId());
         rows = ObjectTables.find(conn, classObject.getId(), attributeName, value, qualification, ignorecase, clause,
               sortAttribute, sortOrder, false, null, null);
      } finally {
         cu.closeConnection();
      }
      if ("GLOBALOBJECT".equalsIgnoreCase(rootTable)) {
         return GlobalObjectEJB.toGlobalObjects(sessionController, rows);
      }
      List<SuperObjectClientBean> list = new ArrayList<SuperObjectClientBean>();
      for (long[] row : rows) {
         list.add(getClientBean(sessionController, new Long(row[0]), new Long(row[1]), rootTable));
      }
      return list.isEmpty() ? null : list.toArray(new SuperObjectClientBean[list.size()]);
   }

   public boolean isObjectExistant(SessionController sessionController, String className, String name)
         throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         ObjectTables.ClassData c = ObjectTables.getClass(conn, className);
         return c != null && !ObjectTables.find(conn, c.id, new String[] {GlobalObjectClientBean.NAME_ATTRIBUTE},
               new Object[] {name}, null, null, null, null, null, false, null, null).isEmpty();
      } finally {
         cu.closeConnection();
      }
   }

   // ---------------------------------------------------------------------------------------------
   // trash
   // ---------------------------------------------------------------------------------------------

   private static final String DELETED_DIRECTLY = "t0.ID in (select r.RIGHTOBJECT from RELATIONOBJECT r, "
         + "FOLDERDELETERELATIONOBJECT d where r.ID = d.ID and d.DIRECT = 1)";

   /** the objects the login user moved to the trash (not those that went with them) */
   public GlobalObjectClientBean[] getMyDeletedObjects(SessionController sessionController) throws Exception {
      return deletedObjects(sessionController, DELETED_DIRECTLY + " and t0.DELETOR = ?",
            new Object[] {sessionController.getLoginUserId()});
   }

   public GlobalObjectClientBean[] getAllDeletedObjects(SessionController sessionController) throws Exception {
      return deletedObjects(sessionController, DELETED_DIRECTLY + " and t0.DELETOR <> 0", null);
   }

   private GlobalObjectClientBean[] deletedObjects(SessionController sessionController, String where, Object[] params)
         throws Exception {
      List<long[]> rows;
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         rows = ObjectTables.find(conn, ObjectTables.GLOBALOBJECT_CLASS_ID, null, null, null, null, null,
               new String[] {GlobalObjectClientBean.NAME_ATTRIBUTE}, new int[] {3}, true, where, params);
      } finally {
         cu.closeConnection();
      }
      return GlobalObjectEJB.toGlobalObjects(sessionController, rows);
   }

   // ---------------------------------------------------------------------------------------------
   // users, groups, ACLs
   // ---------------------------------------------------------------------------------------------

   /** how many objects have the ACL as scope ACL */
   public long getScopeAclCount(SessionController sessionController, AccessControlListObjectClientBean acl)
         throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select count(*) from ACLOBJECTTABLE where ISSCOPE = 1 and ACLID = ?");
         try {
            pstmt.setLong(1, acl.getId().longValue());
            ResultSet rs = pstmt.executeQuery();
            rs.next();
            long count = rs.getLong(1);
            rs.close();
            return count;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   /**
    * the groups the user or group is a member of (group member relations: the group is the left
    * object), down to the depth (0: all); unique: each group once.
    */
   public AssociatedGroupOfDirectoryObject[] getAssociatedGroupOfDirectoryObject(SessionController sessionController,
         DirectoryObjectClientBean directoryObject, int depth, boolean unique) throws Exception {
      List<AssociatedGroupOfDirectoryObject> list = new ArrayList<AssociatedGroupOfDirectoryObject>();
      collectGroups(sessionController, directoryObject, 1, depth, unique, new HashSet<Long>(), list);
      return list.isEmpty() ? null : list.toArray(new AssociatedGroupOfDirectoryObject[list.size()]);
   }

   private void collectGroups(SessionController sessionController, DirectoryObjectClientBean member, int level,
         int depth, boolean unique, Set<Long> path, List<AssociatedGroupOfDirectoryObject> list) throws Exception {
      if (depth > 0 && level > depth) {
         return;
      }
      GlobalObjectClientBean[] groups = member.getLeftwardRelationObjects(GroupMemberRelationObjectClientBean.CLASS_NAME);
      if (groups == null) {
         return;
      }
      for (GlobalObjectClientBean g : groups) {
         if (!(g instanceof DirectoryGroupObjectClientBean) || path.contains(g.getId())) {
            continue;
         }
         boolean known = false;
         for (AssociatedGroupOfDirectoryObject a : list) {
            known |= a.getDirectoryObjectClientBean().getId().equals(g.getId());
         }
         if (!unique || !known) {
            list.add(new AssociatedGroupOfDirectoryObject((DirectoryObjectClientBean) g, level));
         }
         path.add(g.getId());
         collectGroups(sessionController, (DirectoryObjectClientBean) g, level + 1, depth, unique, path, list);
         path.remove(g.getId());
      }
   }

   /** the ACLs with entries for the user or one of its groups */
   public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryUser(SessionController sessionController,
         DirectoryUserObjectClientBean directoryUserObject) throws Exception {
      List<Long> grantees = new ArrayList<Long>();
      grantees.add(directoryUserObject.getId());
      AssociatedGroupOfDirectoryObject[] groups = getAssociatedGroupOfDirectoryObject(sessionController,
            directoryUserObject, 0, true);
      if (groups != null) {
         for (AssociatedGroupOfDirectoryObject g : groups) {
            grantees.add(g.getDirectoryObjectClientBean().getId());
         }
      }
      return aclsOfGrantees(sessionController, grantees);
   }

   /** the ACLs with entries for the group (and, unless directOnly, the groups it is a member of) */
   public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryGroup(SessionController sessionController,
         DirectoryGroupObjectClientBean directoryGroupObject, boolean directOnly) throws Exception {
      List<Long> grantees = new ArrayList<Long>();
      grantees.add(directoryGroupObject.getId());
      if (!directOnly) {
         AssociatedGroupOfDirectoryObject[] groups = getAssociatedGroupOfDirectoryObject(sessionController,
               directoryGroupObject, 0, true);
         if (groups != null) {
            for (AssociatedGroupOfDirectoryObject g : groups) {
               grantees.add(g.getDirectoryObjectClientBean().getId());
            }
         }
      }
      return aclsOfGrantees(sessionController, grantees);
   }

   private AccessControlListObjectClientBean[] aclsOfGrantees(SessionController sessionController, List<Long> grantees)
         throws Exception {
      List<AccessControlListObjectClientBean> acls = new ArrayList<AccessControlListObjectClientBean>();
      Set<Long> seen = new HashSet<Long>();
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      List<Long> ids = new ArrayList<Long>();
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select distinct ACL from ACCESSCONTROLENTRYOBJECT where GRANTEE = ? order by ACL");
         try {
            for (Long grantee : grantees) {
               pstmt.setLong(1, grantee.longValue());
               ResultSet rs = pstmt.executeQuery();
               while (rs.next()) {
                  Long acl = new Long(rs.getLong(1));
                  if (seen.add(acl)) {
                     ids.add(acl);
                  }
               }
               rs.close();
            }
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
      for (Long id : ids) {
         acls.add((AccessControlListObjectClientBean) sessionController.getGlobalObjectById(id));
      }
      return acls.isEmpty() ? null : acls.toArray(new AccessControlListObjectClientBean[acls.size()]);
   }

   /**
    * the object's first associated relation (from the ACL it was first associated with to the
    * object) moves to the new ACL: an ACL change makes the new ACL the object's first one.
    */
   public void updateFirstAssociatedAclRelation(SessionController sessionController,
         GlobalObjectClientBean offsetForParentClientBean, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean newAcl, GlobalObjectClientBean doNotCheckClientBean) throws Exception {
      RelationObjectClientBean[] rels = clientBean.getLeftwardRelations(FirstAssociatedRelationObjectClientBean.CLASS_NAME);
      if (rels != null) {
         for (RelationObjectClientBean rel : rels) {
            rel.delete(rel.getNewDefinition(sessionController));
         }
      }
      if (newAcl != null) {
         newAcl.addFirstAssociatedRelationObject(clientBean);
      }
   }

   // ---------------------------------------------------------------------------------------------
   // event assistance (EVENTASSISTANCE: the events on objects for each user, read or unread)
   // ---------------------------------------------------------------------------------------------

   /**
    * the latest unread events for the login user (of the classes; after the date in ms), at most amount; an entry
    * marked read leaves the list
    */
   public ArrayList getEventAssistanceList(SessionController sessionController, String[] classNames, int amount,
         long after) throws Exception {
      ArrayList<EventAssistanceBean> list = new ArrayList<EventAssistanceBean>();
      StringBuffer sql = new StringBuffer("select ID, OBJECTID, CLASSNAME, EVENTTYPE, EVENTDATE, ISREAD, CUSTOMVALUE "
            + "from EVENTASSISTANCE where USERID = ? and EVENTDATE > ? and ISREAD = 0");
      if (classNames != null && classNames.length > 0) {
         sql.append(" and CLASSNAME in (");
         for (int i = 0; i < classNames.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
         }
         sql.append(")");
      }
      sql.append(" order by ID desc");
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(sql.toString());
         try {
            int p = 1;
            pstmt.setLong(p++, sessionController.getLoginUserId().longValue());
            pstmt.setLong(p++, after);
            if (classNames != null) {
               for (String className : classNames) {
                  pstmt.setString(p++, className.toUpperCase());
               }
            }
            if (amount > 0) {
               pstmt.setMaxRows(amount);
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
               EventAssistanceBean bean = new EventAssistanceBean();
               bean.setEaId(new Long(rs.getLong(1)));
               bean.setId(new Long(rs.getLong(2)));
               bean.setClassName(rs.getString(3));
               bean.setType(rs.getString(4));
               bean.setDate(new java.util.Date(rs.getLong(5)));
               bean.setRead(rs.getInt(6) != 0);
               bean.setCustomValue(rs.getLong(7));
               list.add(bean);
            }
            rs.close();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
      for (EventAssistanceBean bean : list) {
         try {
            bean.setGlobalObject(sessionController.getGlobalObjectById(bean.getId()));
         } catch (Exception e) {
            // the object is gone or not visible: the entry stays without it
         }
      }
      return list;
   }

   public void setEventAssistanceEntryRead(SessionController sessionController, Long objectId) throws Exception {
      setEventAssistanceRead(sessionController, objectId, true);
   }

   public void setEventAssistanceEntryUnRead(SessionController sessionController, Long objectId) throws Exception {
      setEventAssistanceRead(sessionController, objectId, false);
   }

   public void setEventAssistanceAllRead(SessionController sessionController) throws Exception {
      setEventAssistanceRead(sessionController, null, true);
   }

   private void setEventAssistanceRead(SessionController sessionController, Long objectId, boolean read)
         throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement("update EVENTASSISTANCE set ISREAD = ? "
               + "where USERID = ?" + ((objectId == null) ? "" : " and OBJECTID = ?"));
         try {
            pstmt.setInt(1, read ? 1 : 0);
            pstmt.setLong(2, sessionController.getLoginUserId().longValue());
            if (objectId != null) {
               pstmt.setLong(3, objectId.longValue());
            }
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   /** removes the events of objects that are gone */
   public void eventAssistanceDeleteExpirationObjects(SessionController sessionController) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "delete from EVENTASSISTANCE where OBJECTID not in (select ID from GLOBALOBJECT)");
         try {
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   // ---------------------------------------------------------------------------------------------
   // figures of the database
   // ---------------------------------------------------------------------------------------------

   /** the number of rows of each object table */
   public Hashtable getAllTableCount(SessionController sessionController) throws Exception {
      Hashtable<String, Long> counts = new Hashtable<String, Long>();
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         PreparedStatement pstmt = conn.prepareStatement("select DATABASEOBJECTNAME from CLASSOBJECT");
         List<String> tables = new ArrayList<String>();
         try {
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
               String t = rs.getString(1);
               if (t != null && t.trim().length() > 0) {
                  tables.add(t.trim().toUpperCase());
               }
            }
            rs.close();
         } finally {
            pstmt.close();
         }
         for (String t : tables) {
            PreparedStatement count = conn.prepareStatement("select count(*) from " + t);
            try {
               ResultSet rs = count.executeQuery();
               rs.next();
               counts.put(t, new Long(rs.getLong(1)));
               rs.close();
            } finally {
               count.close();
            }
         }
      } finally {
         cu.closeConnection();
      }
      return counts;
   }

   /** the objects waiting for the text index */
   public int getIndexCounter(SessionController sessionController) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement("select count(*) from totextindex");
         try {
            ResultSet rs = pstmt.executeQuery();
            rs.next();
            int count = rs.getInt(1);
            rs.close();
            return count;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   /** the free space of the database's tables (bytes) */
   public long getFreeDBSize(SessionController sessionController) throws Exception {
      return sumOfTables(sessionController, "DATA_FREE");
   }

   public long getDbSize(SessionController sessionController) throws Exception {
      if (dbSize < 0) {
         getDbSizeInternal();
      }
      return dbSize;
   }

   /** measures the size of the database (data and indexes, bytes) */
   public static void getDbSizeInternal() throws Exception {
      dbSize = sumOfTables(null, "DATA_LENGTH + INDEX_LENGTH");
   }

   private static long sumOfTables(SessionController sessionController, String columns) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement("select sum(" + columns
               + ") from information_schema.TABLES where TABLE_SCHEMA = database()");
         try {
            ResultSet rs = pstmt.executeQuery();
            long size = rs.next() ? rs.getLong(1) : 0;
            rs.close();
            return size;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   /** reads the classes, attributes and formats again */
   public void reInitStartup(SessionController sessionController) throws Exception {
      ObjectTables.reInit();
      SuperObjectEJB.reInit();
      StartupInitializer.reInit(sessionController, this);
   }

   /**
    * the database benchmark of DBTester, three rounds: rows inserted, rows selected and blobs
    * inserted per second (summed over the rounds, the caller averages).
    */
   public void performanceTestDb(SessionController sessionController, Map<String, PerformanceValueHolder> times,
         SystemCheck systemCheck) throws Exception {
      double inserts = 0, selects = 0, blobs = 0;
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         for (int round = 0; round < 3; round++) {
            long t0 = System.currentTimeMillis();
            DBTester.testDbManyInserts(conn, round == 0, false, 1000, false);
            long t1 = System.currentTimeMillis();
            DBTester.testDbManySelects(conn, 1000, 1023);
            long t2 = System.currentTimeMillis();
            DBTester.testDbBlobInserts(conn, false, round == 2, 10);
            long t3 = System.currentTimeMillis();
            inserts += 1000 * 1000.0 / Math.max(1, t1 - t0);
            selects += 1000 * 1000.0 / Math.max(1, t2 - t1);
            blobs += 10 * 1000.0 / Math.max(1, t3 - t2);
         }
      } finally {
         cu.closeConnection();
      }
      times.put("inserts", new PerformanceValueHolder("Inserts", "Rows inserted per second", "1/s", new Double(inserts),
            new Double(1000)));
      times.put("selects", new PerformanceValueHolder("Selects", "Rows selected per second", "1/s", new Double(selects),
            new Double(2000)));
      times.put("blobs", new PerformanceValueHolder("Blob inserts", "Blobs inserted per second", "1/s", new Double(blobs),
            new Double(10)));
   }

   public String getDatabaseDriverName(SessionController sessionController) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         return cu.getConnection().getMetaData().getDriverName();
      } finally {
         cu.closeConnection();
      }
   }

   // ---------------------------------------------------------------------------------------------
   // for StartupInitializer
   // ---------------------------------------------------------------------------------------------

   /**
    * all attributes of the class (those of its superclasses too): attribute name -> attribute
    * object, from the session's effective attributes.
    */
   public static void getAllAttributes(SessionController sessionController, ClassObjectClientBean classObject,
         Hashtable allAttributes) throws Exception {
      Hashtable effective = sessionController.getEffectiveAttributes().getHashtable();
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         for (ObjectTables.ClassData c : ObjectTables.getChain(cu.getConnection(), classObject.getId())) {
            Hashtable own = (Hashtable) effective.get(c.id);
            if (own != null) {
               for (Enumeration e = own.keys(); e.hasMoreElements();) {
                  Object name = e.nextElement();
                  allAttributes.put(name, own.get(name));
               }
            }
         }
      } finally {
         cu.closeConnection();
      }
   }
}
