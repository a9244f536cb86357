package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

/**
 * Session bean of the relations (RELATIONOBJECT: LEFTOBJECT -> RIGHTOBJECT).
 */
public class RelationObjectEJB extends InternalObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   /**
    * a copied left object keeps a plain relation's right object: the copy gets a relation of the same
    * class to it.
    */
   public void copyRightObject(SessionController sessionController, SuperObjectClientBeanDefinition def,
         RelationObjectClientBean relation, SuperObjectClientBean newLeftObject) throws RemoteException, Exception {
      SuperObjectClientBeanDefinition relDef = relation.getDefinition(sessionController);
      leaveAttributesByCopy(def, relDef);
      relDef.setAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
            valdator.roi.ejb.common.AttributeValue.newAttributeValueObject(newLeftObject));
      relDef.setId(null);
      create(sessionController, relDef);
   }
}
