/*
 * Relation bean for the D4WADDRESSCONTAINERRELATION server class, built on the allocation relation
 * bean. It creates its own definition type. When scope ACLs are passed down, it first applies them
 * to the relation's right object through GlobalObjectCallBack and then runs the inherited
 * handling.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class D4wAddressContainerRelationClientBean extends AllocationRelationObjectClientBean
        implements Serializable {

    /**
     * The name of the corresponding server class of this client bean
     */
    public static String CLASS_NAME = "D4WADDRESSCONTAINERRELATION";

    /* (non-Javadoc)
     * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#getNewDefinition(valdator.roi.ejb.common.SessionController)
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wAddressContainerRelationClientBeanDefinition(sessionController);
    }

    @Override
    public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception {

        // The right object receives the scope ACLs before the inherited handling runs.
        GlobalObjectCallBack.scopeAcls(getSessionController(), this.getRightObject(), def);

        super.leaveScopeAclsToSubObjects(def);

    }


}
