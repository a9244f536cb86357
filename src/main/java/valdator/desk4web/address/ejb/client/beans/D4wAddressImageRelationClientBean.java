package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation that ties images to an address object.
 */
public class D4wAddressImageRelationClientBean extends AllocationRelationObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WADDRESSIMAGERELATION";



	//generate a new definition
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAddressImageRelationClientBeanDefinition(sessionController);
	}
	
	/**
	 * This method is a callback and gets called if a Relation
	 * holds the Scope Acl and gets an to a folder.
	 * The Operation to which the Callback applies is the leaving.
	 * The Callback is only valid for the user that leaves the Relation
	 * from the Folder. The Processing will done within the 'superuser'-Context
	 *
	 * use getSessionController() for an Acl to the SessionController
	 *
	 * @param def - Operation specific definition.
	 * @exception throws an Exception if the Operation should be aborted
	 *
	 */
	@Override
	public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception
	{
		// Scope ACLs are applied to the right object first. The superclass then does its own
		// handling of the leave.
		GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), def);

		// reuse the callback method on superclass
		super.leaveScopeAclsToSubObjects(def);
		
	}
	
	
}
