package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Allocation relation that passes scope ACLs on to its right object as well as to the usual sub
 * objects.
 */
public class D4wAddressNoteRelationClientBean
	extends AllocationRelationObjectClientBean
	implements Serializable {

	/*******************************************************
	 * ****************** CONSTANTS ***********************
	 * *****************************************************/

	public static String CLASS_NAME = "D4WADDRESSNOTERELATION";

	/*******************************************************
	 * ********** METHODS FROM GlobalObject ***************
	 * *****************************************************/

	public SuperObjectClientBeanDefinition getNewDefinition(
		SessionController sessionController)
		throws Exception {
		// Each call builds a new definition bound to the given session.
		return (new D4wAddressNoteRelationClientBeanDefinition(
			sessionController));
	}

	/*******************************************************
	 * *********** OVERLOADED METHODS *********************
	 * *****************************************************/

	/**
	 * passes the scope ACLs on to the right object of this relation before
	 * the default transmission to sub objects is done.
	 * 
	 * @param def
	 *            definition that gives information about whats to do
	 */
	public void leaveScopeAclsToSubObjects(
		GlobalObjectClientBeanDefinition def)
		throws Exception {
		// The right object receives the scope ACLs first, then the inherited transmission runs
		// with the same definition.
		GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), def);
		super.leaveScopeAclsToSubObjects(def);
	}

}
