package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.SessionBean;

/**
 * Session bean of folders: the items are the right objects of the folder's folder relations.
 */
public class FolderObjectEJB extends GlobalObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   private static final String ITEMS_OF_FOLDER = "t0.ID in (select r.RIGHTOBJECT from RELATIONOBJECT r, INTERNALOBJECT i "
         + "where r.ID = i.ID and r.LEFTOBJECT = ? and i.CLASSID in (%s))";

   /** the ids ({id, classId}) of the folder's items of the classes matching the conditions */
   private List<long[]> getItemRows(SessionController sessionController, FolderObjectClientBean folder,
         String[] classNames, String[] attributeNames, Object[] values, int[] qualifications, boolean[] ignoreCase,
         int[] clauses) throws Exception {
      List<long[]> rows = new ArrayList<long[]>();
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         List<Long> relClasses = ObjectTables.getSubClassIds(conn, ObjectTables.getClass(conn,
               FolderRelationObjectClientBean.CLASS_NAME).id);
         relClasses.removeAll(ObjectTables.getSubClassIds(conn, ObjectTables.getClass(conn,
               FolderDeleteRelationObjectClientBean.CLASS_NAME).id));
         StringBuffer in = new StringBuffer();
         Object[] params = new Object[relClasses.size() + 1];
         params[0] = folder.getId();
         for (int i = 0; i < relClasses.size(); i++) {
            in.append(i == 0 ? "?" : ", ?");
            params[i + 1] = relClasses.get(i);
         }
         String where = String.format(ITEMS_OF_FOLDER, in);
         String[] classes = (classNames == null || classNames.length == 0)
               ? new String[] {GlobalObjectClientBean.CLASS_NAME} : classNames;
         for (String className : classes) {
            ObjectTables.ClassData c = ObjectTables.getClass(conn, className);
            if (c == null) {
               continue;
            }
            for (long[] row : ObjectTables.find(conn, c.id, attributeNames, values, qualifications, ignoreCase, clauses,
                  null, null, false, where, params)) {
               boolean known = false;
               for (long[] r : rows) {
                  known |= r[0] == row[0];
               }
               if (!known) {
                  rows.add(row);
               }
            }
         }
      } finally {
         cu.closeConnection();
      }
      return rows;
   }

   public GlobalObjectClientBean[] getItems(SessionController sessionController, FolderObjectClientBean folder,
         String[] classNames, String[] attributeNames, Object[] values, int[] qualifications, boolean[] ignoreCase,
         int[] clauses) throws Exception {
      return toGlobalObjects(sessionController, getItemRows(sessionController, folder, classNames, attributeNames, values,
            qualifications, ignoreCase, clauses));
   }

   public GlobalObjectClientBean getItem(SessionController sessionController, FolderObjectClientBean folder, String name)
         throws Exception {
      GlobalObjectClientBean[] items = getItems(sessionController, folder, null,
            new String[] {GlobalObjectClientBean.NAME_ATTRIBUTE}, new Object[] {name}, new int[] {0}, new boolean[] {true},
            null);
      return (items == null) ? null : items[0];
   }

   /**
    * a folder relation from the folder to the item (the folder's callback checks and follows it), of
    * the class the folder asks for (getFolderRelationObjectCreateDefinition: a FolderPathRelationObject,
    * the calendar/address folders their own subclasses of it), which holds the item's name in lower case
    * (RIGHTOBJECTNAME, kept on rename by GlobalObjectCallBack)
    */
   public void addItem(SessionController sessionController, FolderObjectClientBean folder, GlobalObjectClientBean item,
         GlobalObjectClientBeanDefinition def) throws Exception {
      if (item instanceof FolderObjectClientBean) {
         folder.checkCycle(item);
      }
      SuperObjectClientBeanDefinition relDef = folder.getFolderRelationObjectCreateDefinition(sessionController);
      if (relDef == null) {
         relDef = new FolderRelationObjectClientBeanDefinition(sessionController);
      }
      if (relDef instanceof FolderPathRelationObjectClientBeanDefinition && item.getName() != null) {
         ((FolderPathRelationObjectClientBeanDefinition) relDef).setRightObjectName(item.getName().toLowerCase());
      }
      relDef.setAllSystemOption(def.getAllSystemOption());
      addRelationship(sessionController, folder, item, (RelationObjectClientBeanDefinition) relDef);
   }

   /** deletes the folder relations from the folder to the item */
   public void removeItem(SessionController sessionController, FolderObjectClientBean folder,
         GlobalObjectClientBean item, GlobalObjectClientBeanDefinition def) throws Exception {
      RelationObjectClientBean[] relations = getRelations(sessionController, FolderRelationObjectClientBean.CLASS_NAME,
            RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, folder, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, item);
      if (relations == null) {
         ExceptionUtils.handleException("Object is not in folder", "valdator.roi.remote.exception.ObjectNotInFolder", 111);
      }
      CallBackUtils cbu = new CallBackUtils();
      try {
         SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, folder.getClassId());
         callBack.executeBeforeRemoveItem(sessionController, def, folder, item);
         cbu.finishCallBack(sessionController);
         cbu = null;
      } finally {
         if (cbu != null) {
            cbu.finishCallBack(sessionController);
         }
      }
      for (RelationObjectClientBean relation : relations) {
         if (!(relation instanceof FolderDeleteRelationObjectClientBean)) {
            relation.delete(relation.getNewDefinition(sessionController));
         }
      }
   }

   /** puts the objects of the delete relations back into this folder, out of the trash */
   public void reorgDeletedItems(SessionController sessionController, FolderObjectClientBean folder,
         FolderDeleteRelationObjectClientBean[] deleteRelations) throws Exception {
      for (FolderDeleteRelationObjectClientBean rel : deleteRelations) {
         GlobalObjectClientBean item = rel.getRightObject();
         if (item == null) {
            continue;
         }
         if (item.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong() != 0) {
            item.undelete((GlobalObjectClientBeanDefinition) item.getNewDefinition(sessionController));
         }
         if (rel.isExisting()) {
            if (getRelations(sessionController, FolderRelationObjectClientBean.CLASS_NAME,
                  RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, folder, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, item) == null) {
               addItem(sessionController, folder, item, (GlobalObjectClientBeanDefinition) item
                     .getNewDefinition(sessionController));
            }
            rel.delete(rel.getNewDefinition(sessionController));
         }
      }
   }
}
