package valdator.roi.ejb.beans;

import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AclUserResolver;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.FolderPathUtil;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionBean;

/**
 * Session bean of the global objects: their folders and paths, their relations (RELATIONOBJECT:
 * LEFTOBJECT -> RIGHTOBJECT), the access of users and groups (the object's ACL and scope ACLs,
 * ACLOBJECTTABLE), the trash (GLOBALOBJECT.DELETOR, folder delete relations) and final deletion.
 */
public class GlobalObjectEJB extends SuperObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   /** all access bits: what the owner of an object may do */
   public static final long ALL_ACCESS = 16777215L;

   // ---------------------------------------------------------------------------------------------
   // rows written
   // ---------------------------------------------------------------------------------------------

   protected void afterInsert(SessionController sessionController, Connection conn,
         SuperObjectClientBeanDefinition def) throws Exception {
      AttributeValue acl = def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
      setAclRow(conn, def.getId(), (acl == null) ? 0 : acl.getLong());
      setNameCi(conn, def.getId());
   }

   protected void afterUpdate(SessionController sessionController, Connection conn, SuperObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def) throws Exception {
      AttributeValue acl = def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
      if (acl != null) {
         setAclRow(conn, clientBean.getId(), acl.getLong());
      }
      if (def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE) != null) {
         setNameCi(conn, clientBean.getId());
      }
   }

   /** NAMECI: the name in lower case, for lookups without case */
   private static void setNameCi(Connection conn, Long id) throws Exception {
      PreparedStatement pstmt = conn.prepareStatement("update GLOBALOBJECT set NAMECI = lower(NAME) where ID = ?");
      try {
         pstmt.setLong(1, id.longValue());
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
   }

   protected void beforeRowsDeleted(SessionController sessionController, Connection conn,
         SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
      PreparedStatement pstmt = conn.prepareStatement("delete from ACLOBJECTTABLE where OBJECTID = ?");
      try {
         pstmt.setLong(1, clientBean.getId().longValue());
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
   }

   /** the object's ACL in ACLOBJECTTABLE (ISSCOPE 0) */
   private static void setAclRow(Connection conn, Long id, long aclId) throws Exception {
      PreparedStatement pstmt = conn.prepareStatement("delete from ACLOBJECTTABLE where OBJECTID = ? and ISSCOPE = 0");
      try {
         pstmt.setLong(1, id.longValue());
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
      if (aclId == 0) {
         return;
      }
      pstmt = conn.prepareStatement("insert into ACLOBJECTTABLE (ISSCOPE, ACLID, OBJECTID) values (0, ?, ?)");
      try {
         pstmt.setLong(1, aclId);
         pstmt.setLong(2, id.longValue());
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
   }

   /**
    * deletes the object. parentFolderOfDeleteObject (a folder of the object): when the object is in
    * other folders too, only its link to that folder goes. SetExpirationDateInsteadOfDelete: the
    * object goes to the trash, to be deleted when its expiration date (now + the trash's
    * DeleteObjectsExpirationTime hours) has passed.
    */
   public void delete(SessionController sessionController, SuperObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def, SuperObjectEntityRemote entity) throws Exception {
      GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
      if (!sessionController.isAdminEnabled() && !gocb.checkEffectiveAccess(16L)) {
         ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
      }
      if (def != null && def.getSystemOption("parentFolderOfDeleteObject") instanceof FolderObjectClientBean) {
         FolderObjectClientBean parent = (FolderObjectClientBean) def.getSystemOption("parentFolderOfDeleteObject");
         FolderObjectClientBean[] parents = gocb.getParents();
         if (parents != null && parents.length > 1) {
            parent.removeItem(gocb);
            return;
         }
      }
      if (def != null && def.getSystemOption("SetExpirationDateInsteadOfDelete") != null) {
         GlobalObjectClientBeanDefinition recyclingDef = (GlobalObjectClientBeanDefinition) gocb
               .getNewDefinition(sessionController);
         recyclingDef.setAllSystemOption(def.getAllSystemOption());
         deleteToRecycling(sessionController, gocb, recyclingDef);
         return;
      }
      super.delete(sessionController, clientBean, def, entity);
   }

   /** the hours a trashed object stays before it is deleted (SetExpirationDateInsteadOfDelete) */
   private static long getTrashHours(SessionController sessionController) {
      String hours = MetaDbSuperCache.getSimplePropertyValue(sessionController,
            "MAIN_MODULE_MANAGEMENT/roi/control/trashcan/DeleteObjectsExpirationTime", "168");
      return Long.parseLong(hours.trim());
   }

   /** the objects allocated to the original (allocation relations) are copied for the copy */
   protected void copyDependents(SessionController sessionController, SuperObjectClientBean original,
         SuperObjectClientBean copy, SuperObjectClientBeanDefinition def) throws Exception {
      RelationObjectClientBean[] relations = getRightwardRelations(sessionController, (GlobalObjectClientBean) original,
            AllocationRelationObjectClientBean.CLASS_NAME);
      if (relations != null) {
         for (RelationObjectClientBean relation : relations) {
            relation.copyRightObject(def, copy);
         }
      }
   }

   // ---------------------------------------------------------------------------------------------
   // beans of several rows
   // ---------------------------------------------------------------------------------------------

   /** the global objects of the rows ({id, classId}) the session may see */
   public static GlobalObjectClientBean[] toGlobalObjects(SessionController sessionController, List<long[]> rows)
         throws Exception {
      List<GlobalObjectClientBean> list = new ArrayList<GlobalObjectClientBean>();
      for (long[] row : rows) {
         GlobalObjectClientBean gocb = (GlobalObjectClientBean) getClientBean(sessionController, new Long(row[0]),
               new Long(row[1]), "GLOBALOBJECT");
         if (isVisible(sessionController, gocb)) {
            list.add(gocb);
         }
      }
      return list.isEmpty() ? null : list.toArray(new GlobalObjectClientBean[list.size()]);
   }

   public static RelationObjectClientBean[] toRelations(SessionController sessionController, List<long[]> rows)
         throws Exception {
      List<RelationObjectClientBean> list = new ArrayList<RelationObjectClientBean>();
      for (long[] row : rows) {
         list.add((RelationObjectClientBean) getClientBean(sessionController, new Long(row[0]), new Long(row[1]),
               "INTERNALOBJECT"));
      }
      return list.isEmpty() ? null : list.toArray(new RelationObjectClientBean[list.size()]);
   }

   /** the session may see the object: admin mode, or see access (bit 1) for the role or the user */
   public static boolean isVisible(SessionController sessionController, GlobalObjectClientBean gocb) throws Exception {
      return sessionController.isAdminEnabled() || gocb.checkEffectiveAccess(1L);
   }

   // ---------------------------------------------------------------------------------------------
   // relations
   // ---------------------------------------------------------------------------------------------

   /**
    * the relations ({id, classId}) of the relation class (with subclasses unless exactClass) with
    * the object on the given side (LEFTOBJECT or RIGHTOBJECT); relationType selects generic relations.
    */
   public static List<long[]> getRelationRows(SessionController sessionController, String side, Long objectId,
         String relationName, boolean exactClass, String relationType) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         ObjectTables.ClassData rc = ObjectTables.getClass(conn, relationName);
         if (rc == null) {
            return new ArrayList<long[]>();
         }
         if (exactClass) {
            List<long[]> rows = ObjectTables.find(conn, rc.id, new String[] {side}, new Object[] {objectId}, null, null,
                  null, new String[] {RelationObjectClientBean.SORTSEQUENCE_ATTRIBUTE}, new int[] {2}, true,
                  "t0.CLASSID = ?", new Object[] {rc.id});
            return rows;
         }
         if (relationType != null) {
            return ObjectTables.find(conn, rc.id, new String[] {side, "RELATIONTYPE"}, new Object[] {objectId,
                  relationType}, null, null, null, new String[] {RelationObjectClientBean.SORTSEQUENCE_ATTRIBUTE},
                  new int[] {2}, true, null, null);
         }
         return ObjectTables.find(conn, rc.id, new String[] {side}, new Object[] {objectId}, null, null, null,
               new String[] {RelationObjectClientBean.SORTSEQUENCE_ATTRIBUTE}, new int[] {2}, true, null, null);
      } finally {
         cu.closeConnection();
      }
   }

   /** the objects on the other side of the relations */
   private GlobalObjectClientBean[] otherSides(SessionController sessionController, List<long[]> relations,
         String otherSide) throws Exception {
      List<long[]> rows = new ArrayList<long[]>();
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         PreparedStatement pstmt = conn.prepareStatement("select g.ID, g.CLASSID from RELATIONOBJECT r, GLOBALOBJECT g "
               + "where r.ID = ? and g.ID = r." + otherSide);
         try {
            for (long[] rel : relations) {
               pstmt.setLong(1, rel[0]);
               ResultSet rs = pstmt.executeQuery();
               if (rs.next()) {
                  rows.add(new long[] {rs.getLong(1), rs.getLong(2)});
               }
               rs.close();
            }
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
      return toGlobalObjects(sessionController, rows);
   }

   public RelationObjectClientBean[] getRightwardRelations(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws Exception {
      return toRelations(sessionController, getRelationRows(sessionController, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
            clientBean.getId(), relationName, false, null));
   }

   public Long[] getRightwardIdsFromRelations(Long id, String relationName) throws Exception {
      List<Long> ids = new ArrayList<Long>();
      ConnectionUtils cu = new ConnectionUtils();
      try {
         Connection conn = cu.getConnection();
         ObjectTables.ClassData rc = ObjectTables.getClass(conn, relationName);
         if (rc != null) {
            List<long[]> rows = ObjectTables.find(conn, rc.id, new String[] {RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE},
                  new Object[] {id}, null, null, null, new String[] {RelationObjectClientBean.SORTSEQUENCE_ATTRIBUTE},
                  new int[] {2}, true, null, null);
            PreparedStatement pstmt = conn.prepareStatement("select RIGHTOBJECT from RELATIONOBJECT where ID = ?");
            try {
               for (long[] row : rows) {
                  pstmt.setLong(1, row[0]);
                  ResultSet rs = pstmt.executeQuery();
                  if (rs.next()) {
                     ids.add(new Long(rs.getLong(1)));
                  }
                  rs.close();
               }
            } finally {
               pstmt.close();
            }
         }
      } finally {
         cu.closeConnection();
      }
      return ids.isEmpty() ? null : ids.toArray(new Long[ids.size()]);
   }

   public RelationObjectClientBean[] getRightwardRelationsByClassId(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws Exception {
      return toRelations(sessionController, getRelationRows(sessionController, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
            clientBean.getId(), relationName, true, null));
   }

   public GlobalObjectClientBean[] getRightwardRelationObjects(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws Exception {
      return otherSides(sessionController, getRelationRows(sessionController, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
            clientBean.getId(), relationName, false, null), RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
   }

   public int getLeftwardRelationCount(SessionController sessionController, GlobalObjectClientBean clientBean,
         String relationName) throws Exception {
      return getRelationRows(sessionController, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, clientBean.getId(),
            relationName, false, null).size();
   }

   public RelationObjectClientBean[] getLeftwardRelations(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws Exception {
      return toRelations(sessionController, getRelationRows(sessionController, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
            clientBean.getId(), relationName, false, null));
   }

   public RelationObjectClientBean[] getLeftwardRelationsByClassId(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws Exception {
      return toRelations(sessionController, getRelationRows(sessionController, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
            clientBean.getId(), relationName, true, null));
   }

   public GlobalObjectClientBean[] getLeftwardRelationObjects(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationName) throws Exception {
      return otherSides(sessionController, getRelationRows(sessionController, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
            clientBean.getId(), relationName, false, null), RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
   }

   public GlobalObjectClientBean[] getLeftwardGenericRelationObjects(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationType) throws Exception {
      return otherSides(sessionController, getRelationRows(sessionController, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
            clientBean.getId(), "GENERICRELATIONOBJECT", false, relationType), RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
   }

   public GlobalObjectClientBean[] getRightwardGenericRelationObjects(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationType) throws Exception {
      return otherSides(sessionController, getRelationRows(sessionController, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
            clientBean.getId(), "GENERICRELATIONOBJECT", false, relationType), RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
   }

   public RelationObjectClientBean[] getLeftwardGenericRelations(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationType) throws Exception {
      return toRelations(sessionController, getRelationRows(sessionController, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
            clientBean.getId(), "GENERICRELATIONOBJECT", false, relationType));
   }

   public RelationObjectClientBean[] getRightwardGenericRelations(SessionController sessionController,
         GlobalObjectClientBean clientBean, String relationType) throws Exception {
      return toRelations(sessionController, getRelationRows(sessionController, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
            clientBean.getId(), "GENERICRELATIONOBJECT", false, relationType));
   }

   /** the relations of the class with this object as attributeNameThis and valueObject as attributeNameObject */
   public RelationObjectClientBean[] getRelations(SessionController sessionController, String relationName,
         String attributeNameThis, GlobalObjectClientBean clientBean, String attributeNameObject, Object valueObject)
         throws Exception {
      return getRelations(sessionController, relationName, attributeNameThis, clientBean, relationName,
            attributeNameObject, valueObject);
   }

   public RelationObjectClientBean[] getRelations(SessionController sessionController, String relationName,
         String attributeNameThis, GlobalObjectClientBean clientBean, String classNameObject,
         String attributeNameObject, Object valueObject) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      List<long[]> rows;
      try {
         Connection conn = cu.getConnection();
         ObjectTables.ClassData rc = ObjectTables.getClass(conn, relationName);
         if (rc == null) {
            return null;
         }
         rows = ObjectTables.find(conn, rc.id, new String[] {attributeNameThis, attributeNameObject}, new Object[] {
               clientBean.getId(), valueObject}, null, null, null, new String[] {RelationObjectClientBean.SORTSEQUENCE_ATTRIBUTE},
               new int[] {2}, true, null, null);
      } finally {
         cu.closeConnection();
      }
      return toRelations(sessionController, rows);
   }

   /** a new relation of the definition's class from this object to the right object */
   public RelationObjectClientBean addRelationship(SessionController sessionController,
         GlobalObjectClientBean clientBean, GlobalObjectClientBean rightObject, RelationObjectClientBeanDefinition relDef)
         throws Exception {
      relDef.setAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(clientBean));
      relDef.setAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(rightObject));
      if (relDef.getAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE) == null) {
         relDef.setAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE,
               AttributeValue.newAttributeValueObject(rightObject.getIsFolder()));
      }
      if (relDef.getAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE) == null) {
         relDef.setAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE,
               AttributeValue.newAttributeValueObject(rightObject.getCreateDate()));
      }
      relDef.setId(null);
      return (RelationObjectClientBean) getRemote(sessionController, relDef.getClassId()).create(sessionController, relDef);
   }

   public void removeRelationship(SessionController sessionController, GlobalObjectClientBean clientBean,
         RelationObjectClientBean relation) throws Exception {
      if (relation != null) {
         relation.delete(relation.getNewDefinition(sessionController));
      }
   }

   public void removeRelationship(SessionController sessionController, GlobalObjectClientBean clientBean,
         RelationObjectClientBean[] relations) throws Exception {
      if (relations != null) {
         for (int i = 0; i < relations.length; i++) {
            removeRelationship(sessionController, clientBean, relations[i]);
         }
      }
   }

   // ---------------------------------------------------------------------------------------------
   // folders and paths
   // ---------------------------------------------------------------------------------------------

   public FolderObjectClientBean[] getParents(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws Exception {
      GlobalObjectClientBean[] objects = getLeftwardRelationObjects(sessionController, clientBean,
            FolderRelationObjectClientBean.CLASS_NAME);
      if (objects == null) {
         return null;
      }
      List<FolderObjectClientBean> folders = new ArrayList<FolderObjectClientBean>();
      for (GlobalObjectClientBean o : objects) {
         if (o instanceof FolderObjectClientBean) {
            folders.add((FolderObjectClientBean) o);
         }
      }
      return folders.isEmpty() ? null : folders.toArray(new FolderObjectClientBean[folders.size()]);
   }

   /** the objects holding this one through relations, of the class (or a subclass) */
   public SuperObjectClientBean[] getSpecificParents(SessionController sessionController,
         GlobalObjectClientBean clientBean, String className) throws Exception {
      GlobalObjectClientBean[] objects = getLeftwardRelationObjects(sessionController, clientBean,
            FolderRelationObjectClientBean.CLASS_NAME);
      if (objects == null) {
         return null;
      }
      List<SuperObjectClientBean> list = new ArrayList<SuperObjectClientBean>();
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         ObjectTables.ClassData c = ObjectTables.getClass(conn, className);
         for (GlobalObjectClientBean o : objects) {
            if (c != null && ObjectTables.isInstanceOf(conn, o.getClassId(), c.id)) {
               list.add(o);
            }
         }
      } finally {
         cu.closeConnection();
      }
      return list.isEmpty() ? null : list.toArray(new SuperObjectClientBean[list.size()]);
   }

   public FolderObjectClientBean getParent(SessionController sessionController, GlobalObjectClientBean clientBean,
         String name) throws Exception {
      FolderObjectClientBean[] parents = getParents(sessionController, clientBean);
      if (parents != null) {
         for (FolderObjectClientBean parent : parents) {
            if (parent.getName().equalsIgnoreCase(name)) {
               return parent;
            }
         }
      }
      return null;
   }

   public String getAnyFolderPath(SessionController sessionController, GlobalObjectClientBean clientBean,
         Long rootFolderId) throws Exception {
      String[] paths = getAllFolderPath(sessionController, clientBean, rootFolderId);
      return (paths == null) ? null : paths[0];
   }

   public String[] getAllFolderPath(SessionController sessionController, GlobalObjectClientBean clientBean,
         Long rootFolderId) throws Exception {
      Map<String, List<GlobalObjectClientBean>> paths = FolderPathUtil.get(clientBean, rootFolderId.longValue(),
            rootFolderId.longValue());
      if (paths.isEmpty()) {
         return null;
      }
      String[] result = paths.keySet().toArray(new String[paths.size()]);
      java.util.Arrays.sort(result);
      return result;
   }

   public Hashtable getAllFolderPathObjects(SessionController sessionController, GlobalObjectClientBean clientBean,
         Long startFolderId, Long rootFolderId) throws Exception {
      return FolderPathUtil.getLegacy(clientBean, startFolderId.longValue(), rootFolderId.longValue());
   }

   // ---------------------------------------------------------------------------------------------
   // access
   // ---------------------------------------------------------------------------------------------

   /**
    * the access bits of the user or group on the object: all for its owner, else what the entries
    * of its ACL and scope ACLs grant (AclUserResolver; admins all).
    */
   public long checkEffectiveAccess(SessionController sessionController, GlobalObjectClientBean clientBean,
         DirectoryObjectClientBean directoryObject, long accessLevel) throws Exception {
      long eff = 0;
      if (directoryObject.getId().longValue() == clientBean.getAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE).getLong()) {
         eff = ALL_ACCESS;
      }
      eff |= new AclUserResolver(sessionController).getEffectiveAccess(directoryObject,
            getAllAclIDs(sessionController, clientBean));
      return eff;
   }

   /** the ACL is one admins may not see into (ACCESSCONTROLLISTOBJECT.ADMINSAFFECTED) */
   public static boolean isAdminAffectedAcl(SessionController sessionController, Long aclId) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select ADMINSAFFECTED from ACCESSCONTROLLISTOBJECT where ID = ?");
         try {
            pstmt.setLong(1, aclId.longValue());
            ResultSet rs = pstmt.executeQuery();
            boolean affected = rs.next() && rs.getInt(1) != 0;
            rs.close();
            return affected;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   /** the ACL of the object followed by its scope ACLs */
   public long[] getAllAclIDs(SessionController sessionController, GlobalObjectClientBean clientBean) throws Exception {
      long acl = clientBean.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong();
      long[] scope = getScopeAclsById(sessionController, clientBean);
      long[] all = new long[1 + ((scope == null) ? 0 : scope.length)];
      all[0] = acl;
      for (int i = 1; i < all.length; i++) {
         all[i] = scope[i - 1];
      }
      return all;
   }

   public int getMainObjectCount(SessionController sessionController, String className, Long id) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         ObjectTables.ClassData c = ObjectTables.getClass(conn, className);
         return ObjectTables.find(conn, c.id, new String[] {GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE},
               new Object[] {id}, null, null, null, null, null, false, "t0.ID <> ?", new Object[] {id}).size();
      } finally {
         cu.closeConnection();
      }
   }

   // ---------------------------------------------------------------------------------------------
   // scope ACLs (ACLOBJECTTABLE, ISSCOPE 1)
   // ---------------------------------------------------------------------------------------------

   public boolean isScopeAclSet(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean acl, int isScope) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select count(*) from ACLOBJECTTABLE where ISSCOPE = ? and ACLID = ? and OBJECTID = ?");
         try {
            pstmt.setInt(1, isScope);
            pstmt.setLong(2, acl.getId().longValue());
            pstmt.setLong(3, clientBean.getId().longValue());
            ResultSet rs = pstmt.executeQuery();
            rs.next();
            boolean set = rs.getInt(1) > 0;
            rs.close();
            return set;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean acl) throws Exception {
      setScopeAcl(sessionController, clientBean, new AccessControlListObjectClientBean[] {acl}, null);
   }

   public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean[] acls) throws Exception {
      setScopeAcl(sessionController, clientBean, acls, null);
   }

   public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
      setScopeAcl(sessionController, clientBean, new AccessControlListObjectClientBean[] {acl}, def);
   }

   public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def) throws Exception {
      if (acls == null) {
         return;
      }
      for (AccessControlListObjectClientBean acl : acls) {
         if (acl != null && !isScopeAclSet(sessionController, clientBean, acl, 1)) {
            scopeRow(sessionController, clientBean, acl.getId(), true);
         }
      }
   }

   private void scopeRow(SessionController sessionController, GlobalObjectClientBean clientBean, Long aclId,
         boolean insert) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(insert
               ? "insert into ACLOBJECTTABLE (ISSCOPE, ACLID, OBJECTID) values (1, ?, ?)"
               : (aclId == null) ? "delete from ACLOBJECTTABLE where ISSCOPE = 1 and OBJECTID = ?"
                     : "delete from ACLOBJECTTABLE where ISSCOPE = 1 and ACLID = ? and OBJECTID = ?");
         try {
            int i = 1;
            if (aclId != null) {
               pstmt.setLong(i++, aclId.longValue());
            }
            pstmt.setLong(i, clientBean.getId().longValue());
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   public AccessControlListObjectClientBean[] getScopeAcls(SessionController sessionController,
         GlobalObjectClientBean clientBean) throws Exception {
      long[] ids = getScopeAclsById(sessionController, clientBean);
      if (ids == null) {
         return null;
      }
      AccessControlListObjectClientBean[] acls = new AccessControlListObjectClientBean[ids.length];
      for (int i = 0; i < ids.length; i++) {
         acls[i] = (AccessControlListObjectClientBean) getClientBean(sessionController, new Long(ids[i]), "GLOBALOBJECT");
      }
      return acls;
   }

   public long[] getScopeAclsById(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws Exception {
      List<Long> ids = new ArrayList<Long>();
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select ACLID from ACLOBJECTTABLE where ISSCOPE = 1 and OBJECTID = ? order by ACLID");
         try {
            pstmt.setLong(1, clientBean.getId().longValue());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
               ids.add(new Long(rs.getLong(1)));
            }
            rs.close();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
      if (ids.isEmpty()) {
         return null;
      }
      long[] result = new long[ids.size()];
      for (int i = 0; i < result.length; i++) {
         result[i] = ids.get(i).longValue();
      }
      return result;
   }

   public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean acl) throws Exception {
      deleteScopeAcl(sessionController, clientBean, new AccessControlListObjectClientBean[] {acl}, null);
   }

   public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean[] acls) throws Exception {
      deleteScopeAcl(sessionController, clientBean, acls, null);
   }

   public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
      deleteScopeAcl(sessionController, clientBean, new AccessControlListObjectClientBean[] {acl}, def);
   }

   public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def) throws Exception {
      if (acls == null) {
         return;
      }
      for (AccessControlListObjectClientBean acl : acls) {
         if (acl != null) {
            scopeRow(sessionController, clientBean, acl.getId(), false);
         }
      }
   }

   public void deleteAllScopeAcls(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws Exception {
      scopeRow(sessionController, clientBean, null, false);
   }

   public void deleteAllScopeAcls(SessionController sessionController, GlobalObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def) throws Exception {
      scopeRow(sessionController, clientBean, null, false);
   }

   // ---------------------------------------------------------------------------------------------
   // ACL handed on, callbacks run from the bean
   // ---------------------------------------------------------------------------------------------

   /**
    * gives the object (and through the callback its sub objects) the ACL: those with the ACL of
    * option leaveAclToObjectsWithThisAcl only, unless leaveAclToAllObjects; not the object of option
    * NotLeaveAclToThisObject.
    */
   public void leaveAcl(SessionController sessionController, GlobalObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def, AccessControlListObjectClientBean acl) throws Exception {
      CallBackUtils cbu = new CallBackUtils();
      try {
         SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, clientBean.getClassId());
         callBack.executeBeforeLeaveAcl(sessionController, clientBean, def, acl);
         cbu.finishCallBack(sessionController);
         cbu = null;
      } finally {
         if (cbu != null) {
            cbu.finishCallBack(sessionController);
         }
      }
      Object notThis = def.getSystemOption("NotLeaveAclToThisObject");
      if (notThis != null && notThis instanceof GlobalObjectClientBean
            && ((GlobalObjectClientBean) notThis).getId().equals(clientBean.getId())) {
         return;
      }
      Object onlyWith = def.getSystemOption("leaveAclToObjectsWithThisAcl");
      if (def.getSystemOption("leaveAclToAllObjects") == null && onlyWith instanceof GlobalObjectClientBean
            && ((GlobalObjectClientBean) onlyWith).getId().longValue() != clientBean.getAttribute(
                  GlobalObjectClientBean.ACL_ATTRIBUTE).getLong()) {
         return;
      }
      if (clientBean.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong() == acl.getId().longValue()) {
         return;
      }
      SuperObjectClientBeanDefinition aclDef = clientBean.getNewDefinition(sessionController);
      aclDef.setAllSystemOption(def.getAllSystemOption());
      aclDef.setSystemOption("setACLFromLeaveACL", "");
      aclDef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
      clientBean.update(aclDef);
   }

   public void executeAfterUpdate(SessionController sessionController, GlobalObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def) throws Exception {
      CallBackUtils cbu = new CallBackUtils();
      try {
         SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, clientBean.getClassId());
         callBack.executeAfterUpdate(sessionController, def, clientBean);
         cbu.finishCallBack(sessionController);
         cbu = null;
      } finally {
         if (cbu != null) {
            cbu.finishCallBack(sessionController);
         }
      }
   }

   // ---------------------------------------------------------------------------------------------
   // trash
   // ---------------------------------------------------------------------------------------------

   /**
    * moves the object to the trash: its sub objects go with it (callback), it gets its deletor, and
    * the folder relations of the object deleted directly become folder delete relations (one
    * DELETEID for all objects deleted together), so it leaves its folders until it is restored.
    */
   public void deleteToRecycling(SessionController sessionController, GlobalObjectClientBean clientBean,
         GlobalObjectClientBeanDefinition def) throws Exception {
      if (def == null) {
         def = (GlobalObjectClientBeanDefinition) clientBean.getNewDefinition(sessionController);
      }
      if (!sessionController.isAdminEnabled() && !clientBean.checkEffectiveAccess(16L)) {
         ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
      }
      boolean direct = def.getSystemOption("deleteId") == null;
      if (direct) {
         def.setSystemOption("deleteId", sessionController.getSequenceId());
      }
      Long deleteId = (Long) def.getSystemOption("deleteId");
      CallBackUtils cbu = new CallBackUtils();
      try {
         SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, clientBean.getClassId());
         callBack.executeBeforeDeleteToRecycling(sessionController, def, clientBean);
         cbu.finishCallBack(sessionController);
         cbu = null;
      } finally {
         if (cbu != null) {
            cbu.finishCallBack(sessionController);
         }
      }
      if (direct) {
         RelationObjectClientBean[] folderRels = getLeftwardRelations(sessionController, clientBean,
               FolderRelationObjectClientBean.CLASS_NAME);
         if (folderRels != null) {
            for (RelationObjectClientBean rel : folderRels) {
               if (rel instanceof FolderDeleteRelationObjectClientBean) {
                  continue;
               }
               GlobalObjectClientBean folder = rel.getLeftObject();
               FolderDeleteRelationObjectClientBeanDefinition delDef = new FolderDeleteRelationObjectClientBeanDefinition(
                     sessionController);
               delDef.setAttribute("DELETEID", AttributeValue.newAttributeValueObject(deleteId));
               delDef.setAttribute("DIRECT", AttributeValue.newAttributeValueObject(true));
               addRelationship(sessionController, folder, clientBean, delDef);
               rel.delete(rel.getNewDefinition(sessionController));
            }
         }
      }
      GlobalObjectClientBeanDefinition delDef = (GlobalObjectClientBeanDefinition) clientBean
            .getNewDefinition(sessionController);
      delDef.setAllSystemOption(def.getAllSystemOption());
      delDef.setSystemOption("SetNoLASTMODIFYDATE", "");
      delDef.setAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE,
            AttributeValue.newAttributeValueObject(sessionController.getLoginUser()));
      if (def.getSystemOption("SetExpirationDateInsteadOfDelete") != null) {
         delDef.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(
               new java.util.Date(System.currentTimeMillis() + getTrashHours(sessionController) * 3600000L)));
      }
      clientBean.update(delDef);
   }

   /**
    * takes the object out of the trash: its sub objects come back (callback), its deletor is
    * cleared and it goes back into the folders of its folder delete relations.
    */
   public void undelete(SessionController sessionController, GlobalObjectClientBean clientBean,
         GlobalObjectClientBeanDefinition def) throws Exception {
      CallBackUtils cbu = new CallBackUtils();
      try {
         SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, clientBean.getClassId());
         callBack.executeBeforeUndelete(sessionController, def, clientBean);
         cbu.finishCallBack(sessionController);
         cbu = null;
      } finally {
         if (cbu != null) {
            cbu.finishCallBack(sessionController);
         }
      }
      GlobalObjectClientBeanDefinition undelDef = (GlobalObjectClientBeanDefinition) clientBean
            .getNewDefinition(sessionController);
      undelDef.setSystemOption("SetNoLASTMODIFYDATE", "");
      undelDef.setAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE,
            AttributeValue.newAttributeValueObject((Long) null));
      // the expiration date of the trash is over
      undelDef.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE,
            AttributeValue.newAttributeValueObject(new java.util.Date(0)));
      clientBean.update(undelDef);
      RelationObjectClientBean[] delRels = getLeftwardRelations(sessionController, clientBean,
            FolderDeleteRelationObjectClientBean.CLASS_NAME);
      if (delRels != null) {
         for (RelationObjectClientBean rel : delRels) {
            GlobalObjectClientBean folder = rel.getLeftObject();
            if (folder instanceof FolderObjectClientBean
                  && folder.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong() == 0) {
               ((FolderObjectClientBean) folder).addItem(clientBean);
            }
            rel.delete(rel.getNewDefinition(sessionController));
         }
      }
   }

   // ---------------------------------------------------------------------------------------------
   // versions
   // ---------------------------------------------------------------------------------------------

   /** the generic relation from an object to its private working copy (GlobalObjectClientBean.getWorkingCopy) */
   private static final String PWC_RELATION = "PrivateWorkingCopy";

   /**
    * checks the object out: a copy of it (or of the version given) is made in the folder of the
    * private working copies, in a folder of its own named by the object's id, and related to the
    * object by a generic relation "PrivateWorkingCopy". The copy keeps the object's ACL, so whoever
    * may check the object out may change the copy. An object checked out already (or a working copy)
    * is refused (70, a conflict).
    */
   public GlobalObjectClientBean checkOut(SessionController sessionController, GlobalObjectClientBean clientBean,
         GlobalObjectClientBean versionToCheckOut) throws Exception {
      if (clientBean.isPrivateWorkingCopy() || clientBean.getWorkingCopy() != null) {
         ExceptionUtils.handleException("Object is already checked out: " + clientBean.getId(),
               "valdator.roi.remote.exception.AlreadyCheckedOut", 70);
      }
      SessionController admin = sessionController.asAdmin();
      FolderObjectClientBean pwcFolder = (FolderObjectClientBean) admin.getGlobalObjectById(
            getPWCFolder(sessionController).getId());
      FolderObjectClientBean own = pwcFolder.createPath(String.valueOf(clientBean.getId()));
      GlobalObjectClientBean source = admin.getGlobalObjectById(
            (versionToCheckOut != null ? versionToCheckOut : clientBean).getId());
      GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) source.getDefinition(admin);
      def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, clientBean.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE));
      def.setAddToFolderOption(own);
      def.setSystemOption("makeNoHistory", "");
      GlobalObjectClientBean pwc = (GlobalObjectClientBean) source.copy(def);
      RelationObjectClientBeanDefinition relDef = new RelationObjectClientBeanDefinition(admin, "GENERICRELATIONOBJECT");
      relDef.setAttribute("RELATIONTYPE", AttributeValue.newAttributeValueObject(PWC_RELATION));
      addRelationship(admin, admin.getGlobalObjectById(clientBean.getId()), pwc, relDef);
      return sessionController.getGlobalObjectById(pwc.getId());
   }

   /**
    * checks the working copy in: its content goes onto the object (the object's former content
    * becomes a history version), its name and description too; the version number is written to the
    * extended attribute MetaDb names (changeHistory/VersionNumberAttribute), if any. The working copy
    * is removed then. isMajorVersion and the comment have no attribute of their own here.
    */
   public GlobalObjectClientBean checkIn(SessionController sessionController, String checkInComment,
         String versionNumber, boolean isMajorVersion, GlobalObjectClientBean clientBean) throws Exception {
      GlobalObjectClientBean pwc = workingCopyOrRefuse(clientBean);
      if (pwc instanceof ContentInterface && clientBean instanceof ContentInterface) {
         ContentInterface source = (ContentInterface) pwc;
         ContentInterface dest = (ContentInterface) clientBean;
         new ContentUtils(sessionController, dest).copyContent(source, dest, source.getTableName(),
               dest.getTableName(), new Hashtable(), Boolean.TRUE);
         dest.setContentSize(source.getContentSize());
      }
      GlobalObjectClientBean object = sessionController.getGlobalObjectById(clientBean.getId());
      GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) object.getNewDefinition(sessionController);
      def.setSystemOption("makeNoHistory", "");
      if (pwc.getName() != null && !pwc.getName().equals(object.getName())) {
         def.setName(pwc.getName());
      }
      def.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, pwc.getAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE));
      object.update(def);
      if (versionNumber != null) {
         String attribute = MetaDbSuperCache.getSimplePropertyValue(sessionController,
               "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/VersionNumberAttribute", null);
         if (attribute != null && attribute.trim().length() > 0) {
            object.setExtendedAttribute(attribute.trim(), AttributeValue.newAttributeValueObject(versionNumber));
         }
      }
      removeWorkingCopy(sessionController, pwc);
      return sessionController.getGlobalObjectById(clientBean.getId());
   }

   /** removes the working copy; the object stays as it was */
   public void cancelCheckOut(SessionController sessionController, GlobalObjectClientBean clientBean)
         throws Exception {
      removeWorkingCopy(sessionController, workingCopyOrRefuse(clientBean));
   }

   /**
    * the folder of the private working copies: MetaDb MAIN_MODULE_MANAGEMENT/roi/control/PWCFolder
    * (a path, default /valdator/roi/PWC), made by the system user when missing, readable by all
    * (Published); each working copy lies in a folder of its own below it.
    */
   public FolderObjectClientBean getPWCFolder(SessionController sessionController) throws Exception {
      String path = MetaDbSuperCache.getSimplePropertyValue(sessionController,
            "MAIN_MODULE_MANAGEMENT/roi/control/PWCFolder", "/valdator/roi/PWC").trim();
      SessionController admin = sessionController.asAdmin();
      GlobalObjectClientBean folder = null;
      try {
         folder = admin.findGlobalObjectByPath(path);
      } catch (Exception e) {
         folder = null;
      }
      if (folder == null) {
         // the root folder again through the system user (getRootFolder answers the one cached for the login user)
         folder = ((FolderObjectClientBean) admin.getGlobalObjectById(admin.getRootFolder().getId()))
               .createPath(path.startsWith("/") ? path.substring(1) : path);
         AccessControlListObjectClientBean published = admin.getAclByName("Published");
         if (published != null) {
            GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) folder.getNewDefinition(admin);
            def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(published));
            folder.update(def);
         }
      }
      return (FolderObjectClientBean) sessionController.getGlobalObjectById(folder.getId());
   }

   private static GlobalObjectClientBean workingCopyOrRefuse(GlobalObjectClientBean clientBean) throws Exception {
      GlobalObjectClientBean pwc = clientBean.getWorkingCopy();
      if (pwc == null) {
         ExceptionUtils.handleException("Object is not checked out: " + clientBean.getId(),
               "valdator.roi.remote.exception.NotCheckedOut", 70);
      }
      return pwc;
   }

   /** the working copy with its relation and its own folder, deleted by the system user */
   private void removeWorkingCopy(SessionController sessionController, GlobalObjectClientBean pwc) throws Exception {
      SessionController admin = sessionController.asAdmin();
      GlobalObjectClientBean copy = admin.getGlobalObjectById(pwc.getId());
      FolderObjectClientBean[] parents = copy.getParents();
      RelationObjectClientBean[] relations = copy.getLeftwardGenericRelations(PWC_RELATION);
      if (relations != null) {
         for (RelationObjectClientBean relation : relations) {
            relation.delete(relation.getNewDefinition(admin));
         }
      }
      copy.delete(copy.getNewDefinition(admin));
      if (parents != null) {
         for (FolderObjectClientBean parent : parents) {
            GlobalObjectClientBean[] items = parent.getItems();
            if (items == null || items.length == 0) {
               parent.delete(parent.getNewDefinition(admin));
            }
         }
      }
   }
}
