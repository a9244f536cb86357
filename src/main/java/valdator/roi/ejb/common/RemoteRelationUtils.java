package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RemoteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;

/**
 * The ids an object has on other systems: remote relations from the object to itself with REMOTEID
 * and SYSTEMID.
 */
public class RemoteRelationUtils {

   private SessionController sessionController;

   public RemoteRelationUtils(SessionController sessionController) {
      this.sessionController = sessionController;
   }

   public RemoteRelationObjectClientBean[] getRemoteIdsFromGlobalObject(GlobalObjectClientBean object) throws Exception {
      RelationObjectClientBean[] rels = object.getRightwardRelations(RemoteRelationObjectClientBean.CLASS_NAME);
      if (rels == null) {
         return null;
      }
      RemoteRelationObjectClientBean[] result = new RemoteRelationObjectClientBean[rels.length];
      System.arraycopy(rels, 0, result, 0, rels.length);
      return result;
   }

   /** the object's id on the system (replacing an older one) */
   public void createRemoteRelation(GlobalObjectClientBean object, String remoteId, String systemId) throws Exception {
      deleteRemoteRelationObject(object, null, systemId);
      RelationObjectClientBeanDefinition def = new RelationObjectClientBeanDefinition(sessionController,
            RemoteRelationObjectClientBean.CLASS_NAME);
      def.setAttribute(RemoteRelationObjectClientBean.REMOTEID_ATTRIBUTE, AttributeValue.newAttributeValueObject(remoteId));
      def.setAttribute(RemoteRelationObjectClientBean.SYSTEMID_ATTRIBUTE, AttributeValue.newAttributeValueObject(systemId));
      object.addRelationship(object, def);
   }

   /**
    * removes the object's remote ids: all (systemId null), those of the system, or (remoteId given)
    * the one.
    */
   public void deleteRemoteRelationObject(GlobalObjectClientBean object, String remoteId, String systemId)
         throws Exception {
      RemoteRelationObjectClientBean[] rels = getRemoteIdsFromGlobalObject(object);
      if (rels == null) {
         return;
      }
      for (RemoteRelationObjectClientBean rel : rels) {
         if ((systemId == null || systemId.equals(rel.getSystemId()))
               && (remoteId == null || remoteId.equals(rel.getRemoteId()))) {
            rel.delete(rel.getNewDefinition(sessionController));
         }
      }
   }

   /** the object with the id on the system, null when there is none */
   public GlobalObjectClientBean getGlobalObjectFromRemoteId(String remoteId, String systemId) throws Exception {
      SuperObjectClientBean[] rels = sessionController.getSuperObjectByAttributes(sessionController,
            sessionController.getClassObject(RemoteRelationObjectClientBean.CLASS_NAME), new String[] {
                  RemoteRelationObjectClientBean.REMOTEID_ATTRIBUTE, RemoteRelationObjectClientBean.SYSTEMID_ATTRIBUTE},
            new Object[] {remoteId, systemId}, new int[] {0, 0}, new boolean[] {false, false}, new int[] {1, 1}, null, null);
      if (rels == null) {
         return null;
      }
      return ((RelationObjectClientBean) rels[0]).getLeftObject();
   }
}
