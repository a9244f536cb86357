package valdator.roi.ejb.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectRemote;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean of the objects of a class: creates, changes, copies and deletes their rows (every
 * table of the class chain, ObjectTables) and runs the class's callback around it. Also builds the
 * client bean of a row, as every bean returning objects does.
 */
public class SuperObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   protected SessionContext context;

   /** the home of each class's session bean: the class's EJB or the nearest superclass's */
   private static final Map<Long, Object> classHomes = new HashMap<Long, Object>();

   public void ejbCreate() {
   }

   public void ejbRemove() {
   }

   public void ejbActivate() {
   }

   public void ejbPassivate() {
   }

   public void setSessionContext(SessionContext context) {
      this.context = context;
   }

   // ---------------------------------------------------------------------------------------------
   // client beans from rows
   // ---------------------------------------------------------------------------------------------

   /**
    * the client bean of the object with this id in the root table (GLOBALOBJECT, INTERNALOBJECT,
    * DATABASEOBJECT), null when there is no such object.
    */
   public static SuperObjectClientBean getClientBean(SessionController sessionController, Long id, String rootTable)
         throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      Long classId;
      try {
         classId = ObjectTables.getClassId(cu.getConnection(), rootTable, id);
      } finally {
         cu.closeConnection();
      }
      if (classId == null) {
         return null;
      }
      return getClientBean(sessionController, id, classId, rootTable);
   }

   public static SuperObjectClientBean getClientBean(SessionController sessionController, Long id, Long classId,
         String rootTable) throws Exception {
      ObjectTables.ClassData c;
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         c = ObjectTables.getClass(cu.getConnection(), classId);
      } finally {
         cu.closeConnection();
      }
      SuperObjectEntityRemote entity = findEntity(sessionController, id, classId, rootTable);
      SuperObjectRemote remote = getRemote(sessionController, classId);
      SuperObjectClientBean cb = (SuperObjectClientBean) Class.forName(c.clientBeanClass, true,
            SuperObjectEJB.class.getClassLoader()).newInstance();
      cb.init(remote, entity, sessionController, id);
      cb.setClassName(c.name);
      cb.setJndiNameEJB(c.ejbName);
      cb.setClassObjectEJB(cb.getClass());
      cb.setAttributes(entity.getAttributeObjectHash());
      cb.setvXMLClassNames(cb.getClassChain());
      cb.setInitialized(true);
      return cb;
   }

   /** the entity of the object, from the entity home of its root class */
   private static SuperObjectEntityRemote findEntity(SessionController sessionController, Long id, Long classId,
         String rootTable) throws Exception {
      String jndiName;
      if (ObjectTables.CLASSOBJECT_CLASS_ID.equals(classId)) {
         jndiName = "ejb/ClassObjectEntity";
      } else if (ObjectTables.ATTRIBUTEOBJECT_CLASS_ID.equals(classId)) {
         jndiName = "ejb/AttributeObjectEntity";
      } else if ("GLOBALOBJECT".equalsIgnoreCase(rootTable)) {
         jndiName = "ejb/GlobalObjectEntity";
      } else if ("INTERNALOBJECT".equalsIgnoreCase(rootTable)) {
         jndiName = "ejb/InternalObjectEntity";
      } else {
         jndiName = "ejb/DataBaseObjectEntity";
      }
      DbPrimaryKey pk = new DbPrimaryKey(sessionController);
      pk.id = id;
      Object home = EJBHomeHolder.getHome(jndiName);
      return (SuperObjectEntityRemote) home.getClass()
            .getMethod("findByPrimaryKey", SessionController.class, DbPrimaryKey.class, Hashtable.class)
            .invoke(home, sessionController, pk, null);
   }

   /**
    * the session bean of the class: its EJB (ejb/ + CLASSOBJECT.JNDINAMEEJB), or the one of the
    * nearest superclass when the class has no EJB deployed.
    */
   public static SuperObjectRemote getRemote(SessionController sessionController, Long classId) throws Exception {
      Object home;
      synchronized (classHomes) {
         home = classHomes.get(classId);
      }
      if (home == null) {
         ConnectionUtils cu = new ConnectionUtils(sessionController);
         try {
            Connection conn = cu.getConnection();
            for (ObjectTables.ClassData c = ObjectTables.getClass(conn, classId); c != null && home == null; c = ObjectTables
                  .getClass(conn, c.superClass)) {
               if (c.ejbName != null) {
                  try {
                     home = EJBHomeHolder.getHome("ejb/" + c.ejbName);
                  } catch (javax.naming.NamingException e) {
                     // not deployed: the superclass's bean
                  }
               }
            }
         } finally {
            cu.closeConnection();
         }
         if (home == null) {
            ExceptionUtils.handleException("No session bean for class " + classId, "valdator.roi.remote.exception.UnKnown");
         }
         synchronized (classHomes) {
            classHomes.put(classId, home);
         }
      }
      return (SuperObjectRemote) home.getClass().getMethod("create").invoke(home);
   }

   public static void reInit() {
      synchronized (classHomes) {
         classHomes.clear();
      }
   }

   // ---------------------------------------------------------------------------------------------
   // create, update, copy, delete
   // ---------------------------------------------------------------------------------------------

   /** the table of the objects of this bean's root class */
   protected String getRootTable() {
      return "GLOBALOBJECT";
   }

   public SuperObjectClientBean create(SessionController sessionController, SuperObjectClientBeanDefinition def)
         throws Exception {
      Long classId = def.getClassId();
      if (def.getId() == null) {
         def.setId(sessionController.getSequenceId());
      }
      CallBackUtils cbu = new CallBackUtils();
      try {
         SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, classId);
         callBack.executeBeforeCreate(sessionController, def);
         ConnectionUtils cu = new ConnectionUtils(sessionController);
         try {
            Connection conn = cu.getConnection();
            ObjectTables.insert(conn, def.getId(), def.getClassId(), def.getAttributes());
            afterInsert(sessionController, conn, def);
         } finally {
            cu.closeConnection();
         }
         SuperObjectClientBean cb = getClientBean(sessionController, def.getId(), def.getClassId(), getRootTable());
         callBack.executeAfterCreate(sessionController, def, cb);
         audit(cb, sessionController, AuditUtil.ACTION_CREATE, def.getAttributes());
         cbu.finishCallBack(sessionController);
         cbu = null;
         // create events are those of the global objects and the relations (a relation may ask for
         // none: SENDNOEVENT); the other internal objects (session infos, entries...) have none
         if (def.getSystemOption("SENDNOEVENT") == null
               && (cb instanceof GlobalObjectClientBean || cb instanceof RelationObjectClientBean)) {
            new MessageUtils().sendCreateEvent(cb, def);
            if (cb instanceof RelationObjectClientBean) {
               new MessageUtils().sendRelationEvent((RelationObjectClientBean) cb, "addRelationListener");
            }
         }
         return cb;
      } finally {
         if (cbu != null) {
            cbu.finishCallBack(sessionController);
         }
      }
   }

   /** after the rows of a new object are written (in the same connection) */
   protected void afterInsert(SessionController sessionController, Connection conn,
         SuperObjectClientBeanDefinition def) throws Exception {
   }

   public void update(SessionController sessionController, SuperObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def) throws Exception {
      def.setAttributesBeforUpdate(clientBean.getAttributes());
      CallBackUtils cbu = new CallBackUtils();
      try {
         SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, clientBean.getClassId());
         callBack.executeBeforeUpdate(sessionController, def, clientBean);
         ConnectionUtils cu = new ConnectionUtils(sessionController);
         try {
            Connection conn = cu.getConnection();
            ObjectTables.update(conn, clientBean.getId(), clientBean.getClassId(), def.getAttributes());
            afterUpdate(sessionController, conn, clientBean, def);
         } finally {
            cu.closeConnection();
         }
         clientBean.getEntityRemoteReference().reload(sessionController);
         clientBean.setAttributes(clientBean.getEntityRemoteReference().getAttributeObjectHash());
         callBack.executeAfterUpdate(sessionController, def, clientBean);
         audit(clientBean, sessionController, AuditUtil.ACTION_UPDATE, def.getAttributes());
         cbu.finishCallBack(sessionController);
         cbu = null;
      } finally {
         if (cbu != null) {
            cbu.finishCallBack(sessionController);
         }
      }
   }

   /** after the rows of a changed object are written (in the same connection) */
   protected void afterUpdate(SessionController sessionController, Connection conn, SuperObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def) throws Exception {
   }

   /**
    * a new object with the attributes of the definition (the caller's definition of the original,
    * with its changes).
    */
   public SuperObjectClientBean copy(SessionController sessionController, SuperObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def) throws Exception {
      CallBackUtils cbu = new CallBackUtils();
      try {
         SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, clientBean.getClassId());
         callBack.executeBeforeCopy(sessionController, def, clientBean);
         cbu.finishCallBack(sessionController);
         cbu = null;
      } finally {
         if (cbu != null) {
            cbu.finishCallBack(sessionController);
         }
      }
      def.setId(null);
      if (def.getClassId() == null) {
         def.setClassId(clientBean.getClassId());
      }
      // a copy is another object: the original's UUID (in the definition taken from it) is not
      // carried over, the create gives the copy its own
      AttributeValue uuid = def.getAttribute(GlobalObjectClientBean.UUID_ATTRIBUTE);
      AttributeValue originalUuid = clientBean.getAttribute(GlobalObjectClientBean.UUID_ATTRIBUTE);
      if (uuid != null && uuid.getString() != null && originalUuid != null
            && uuid.getString().equals(originalUuid.getString())) {
         def.removeAttribute(GlobalObjectClientBean.UUID_ATTRIBUTE);
      }
      SuperObjectClientBean copy = getRemote(sessionController, def.getClassId()).create(sessionController, def);
      copyDependents(sessionController, clientBean, copy, def);
      return copy;
   }

   /** what belongs to the original goes to the copy too (content, allocated objects) */
   protected void copyDependents(SessionController sessionController, SuperObjectClientBean original,
         SuperObjectClientBean copy, SuperObjectClientBeanDefinition def) throws Exception {
   }

   public void delete(SessionController sessionController, SuperObjectClientBean clientBean,
         SuperObjectClientBeanDefinition def, SuperObjectEntityRemote entity) throws Exception {
      if (def == null) {
         def = clientBean.getNewDefinition(sessionController);
      }
      CallBackUtils cbu = new CallBackUtils();
      try {
         SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, clientBean.getClassId());
         callBack.executeBeforeDelete(sessionController, def, clientBean);
         if (clientBean instanceof RelationObjectClientBean) {
            new MessageUtils().sendRelationEvent((RelationObjectClientBean) clientBean, "removeRelationListener");
         }
         audit(clientBean, sessionController, AuditUtil.ACTION_DELETE, null);
         cbu.finishCallBack(sessionController);
         cbu = null;
      } finally {
         if (cbu != null) {
            cbu.finishCallBack(sessionController);
         }
      }
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         beforeRowsDeleted(sessionController, conn, clientBean, def);
         ObjectTables.delete(conn, clientBean.getId(), clientBean.getClassId());
      } finally {
         cu.closeConnection();
      }
   }

   /** before the rows of a deleted object go (in the same connection) */
   protected void beforeRowsDeleted(SessionController sessionController, Connection conn,
         SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
   }

   /**
    * passes the system options of a copy's definition on to the definitions of the objects copied
    * with it.
    */
   protected void leaveAttributesByCopy(SuperObjectClientBeanDefinition def, SuperObjectClientBeanDefinition cdef)
         throws Exception {
      Hashtable options = def.getAllSystemOption();
      if (options != null) {
         for (Iterator it = options.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (cdef.getSystemOption(key) == null) {
               cdef.setSystemOption(key, options.get(key));
            }
         }
      }
   }

   /**
    * The audit entry of a change (the audit module's AuditHelper through AuditUtil). A failing audit (e.g. a
    * database installed before the audit module's class AGORUMCOREAUDIT existed) is logged and does
    * not undo the change: otherwise no session info could be created and nobody could log in.
    */
   private static void audit(SuperObjectClientBean object, SessionController sessionController, int action,
         java.util.Map<Long, java.util.Map<String, Object>> attributes) {
      try {
         AuditUtil.createAuditEntry(object, sessionController.getLoginUser(), action, attributes);
      } catch (Exception e) {
         valdator.commons.logging.Log.error("audit entry (action " + action + ") of object " + object.getId()
               + " not written: " + e);
      }
   }
}
