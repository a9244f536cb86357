/*
 * Relation bean for the phone relation class, whose right side holds the phone entry seen by
 * getLeftwardRelationObjects in the phone bean. It supplies its own definition and, when ACLs are
 * passed down, first scopes them onto the right object.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class D4wAddressPhoneRelationClientBean extends AllocationRelationObjectClientBean implements Serializable {

    /**
     * Class variables
     */
    public static String CLASS_NAME = "D4WADDRESSPHONERELATION";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wAddressPhoneRelationClientBeanDefinition(sessionController);
    }

    @Override
    public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition gcd) throws Exception {
        // The right object gets the scoped ACLs before the inherited pass-down runs, so both the
        // linked object and the rest of the hierarchy receive the definition's ACLs.
        GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), gcd);
        super.leaveScopeAclsToSubObjects(gcd);
    }

}
