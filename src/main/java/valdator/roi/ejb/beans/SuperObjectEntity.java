package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.util.Hashtable;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * Entity of one object (bean managed): holds the attributes read from the rows of every table of
 * the object's class chain. The session beans write the rows; the entity is read again on reload.
 */
public abstract class SuperObjectEntity implements EntityBean {

   private static final long serialVersionUID = 1L;

   protected EntityContext context;
   protected Long id;
   protected SessionController sessionController;
   protected Hashtable attributes;

   /** the table of the object's root class */
   protected abstract String getRootTable();

   public DbPrimaryKey ejbFindByPrimaryKey(SessionController sessionController, DbPrimaryKey pk, Hashtable attributes)
         throws FinderException {
      Long classId = null;
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         classId = ObjectTables.getClassId(cu.getConnection(), getRootTable(), pk.id);
      } catch (Exception e) {
         throw new FinderException(e.toString());
      } finally {
         close(cu);
      }
      if (classId == null) {
         throw new ObjectNotFoundException("Object not found: " + pk.id);
      }
      pk.setSessionController(sessionController);
      return pk;
   }

   public void ejbLoad() {
      DbPrimaryKey pk = (DbPrimaryKey) context.getPrimaryKey();
      id = pk.id;
      sessionController = pk.getSessionController();
      try {
         load();
      } catch (Exception e) {
         throw new EJBException(e);
      }
   }

   private void load() throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         Hashtable a = ObjectTables.read(conn, getRootTable(), id);
         attributes = (a == null) ? new Hashtable() : a;
      } finally {
         close(cu);
      }
   }

   private static void close(ConnectionUtils cu) {
      try {
         cu.closeConnection();
      } catch (Exception ignored) {
      }
   }

   public Long getId(SessionController sessionController) {
      return id;
   }

   /**
    * a copy of the attributes, so the caller's changes leave the entity as it is.
    */
   public Hashtable getAttributeObjectHash() {
      return (Hashtable) attributes.clone();
   }

   public AttributeValue getAttribute(SessionController sessionController, String name) {
      return (AttributeValue) attributes.get(name.toUpperCase());
   }

   public void reload(SessionController sessionController) throws Exception {
      load();
   }

   public void ejbStore() {
   }

   public void ejbRemove() {
   }

   public void ejbActivate() {
   }

   public void ejbPassivate() {
   }

   public void setEntityContext(EntityContext context) {
      this.context = context;
   }

   public void unsetEntityContext() {
      context = null;
   }
}
