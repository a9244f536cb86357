/*
 * Relation bean between an address and a user that overrides inherited relation behaviour. Passing
 * ACLs on, copying the right object, undelete and recycle deletion are all empty and do nothing.
 * Deleting the right object is redirected to the inherited delete of this relation with the same
 * definition.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Client Bean for the D4wAddressUserRelation Class
 * 
 */
@ObjDoc(groups = { ObjDoc.Group.D4WADDRESS,
		ObjDoc.Group.RELATION }, description = "Client Bean for the D4wAddressUserRelation Class")
public class D4wAddressUserRelationClientBean extends RelationObjectClientBean
		implements Serializable {

	/**
	 * Class variables
	 */
	public static String CLASS_NAME = "D4WADDRESSUSERRELATION";

	public SuperObjectClientBeanDefinition getNewDefinition(
			SessionController sessionController) throws Exception {
		return new D4wAddressUserRelationClientBeanDefinition(
				sessionController);
	}

	public void leaveAcl(AccessControlListObjectClientBean acl,
			SuperObjectClientBeanDefinition def) throws Exception {
		// Ignore
	}

	public void copyRightObject(SuperObjectClientBeanDefinition def,
			SuperObjectClientBean newObject) throws Exception {
		// Ignore
	}

	public void deleteRightObject(SuperObjectClientBeanDefinition def)
			throws Exception {
		// Calls the inherited delete of this relation object, passing the definition through
		// unchanged.
		super.delete(def);
	}

	public void undelete(GlobalObjectClientBeanDefinition def) throws Exception {
		// Ignore
	}

	public void deleteToRecycle(GlobalObjectClientBeanDefinition def)
			throws Exception {
		// Forwards with mode 0 to the two-argument overload, whose body is empty, so neither form
		// moves anything to the recycle bin.
		deleteToRecycle(def, 0);
	}

	public void deleteToRecycle(GlobalObjectClientBeanDefinition def,
			int mode) throws Exception {
	}
}
