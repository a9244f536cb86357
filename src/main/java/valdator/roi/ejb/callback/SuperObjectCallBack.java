package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Callback of a class (CLASSOBJECT.CALLBACKCLASSPATH): the session beans call its hooks around
 * creating, changing, copying and deleting an object of the class, and around adding items to it
 * and removing them. Each class's callback extends the one of its superclass and ends its hooks with
 * the super call; the hooks of this root class have nothing left to do.
 */
public class SuperObjectCallBack {

   public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def)
         throws Exception {
   }

   public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBean clientBean) throws Exception {
   }

   public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBean clientBean) throws Exception {
   }

   public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBean clientBean) throws Exception {
   }

   public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBean clientBean) throws Exception {
   }

   public void executeBeforeDeleteToRecycling(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBean clientBean) throws Exception {
   }

   public void executeBeforeUndelete(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBean clientBean) throws Exception {
   }

   public void executeBeforeCopy(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBean clientBean) throws Exception {
   }

   public void executeBeforeLeaveAcl(SessionController sessionController, SuperObjectClientBean clientBean,
         SuperObjectClientBeanDefinition definition, AccessControlListObjectClientBean acl) throws Exception {
   }

   /**
    * before the relation (relDef) that puts ro into lo is created; def is a definition of lo's class.
    */
   public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
   }

   public void executeAfterAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
   }

   public void executeBeforeRemoveItem(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
   }

   /**
    * before the relation between lo and ro is deleted.
    */
   public void executeBeforeDeleteRelation(SessionController sessionController, SuperObjectClientBeanDefinition def,
         SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
   }
}
