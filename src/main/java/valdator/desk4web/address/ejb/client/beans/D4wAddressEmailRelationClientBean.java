/*
 * Relation bean of class D4WADDRESSEMAILRELATION that ties an e-mail entry into an allocation
 * relation. It supplies its own definition. When scope ACLs are handed down, it applies them to
 * the right-hand object via GlobalObjectCallBack.scopeAcls, then delegates to the inherited
 * propagation.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class D4wAddressEmailRelationClientBean extends AllocationRelationObjectClientBean implements Serializable {
    public static String CLASS_NAME = "D4WADDRESSEMAILRELATION";

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
            throws Exception {
        return new D4wAddressEmailRelationClientBeanDefinition(sessionController);
    }

    @Override
    public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def)
            throws Exception {
      // If the right object cannot be read, the exception leaves here and super is not reached.
      GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), def);
      super.leaveScopeAclsToSubObjects(def);
    }
        
}
