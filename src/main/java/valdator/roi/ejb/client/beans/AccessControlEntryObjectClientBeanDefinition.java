package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueArray;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Definition of an entry of an access control list.
 */
public class AccessControlEntryObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Long> permissionBundles = new ArrayList<Long>();

	public AccessControlEntryObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, AccessControlEntryObjectClientBean.CLASS_NAME);
	}

	public AccessControlEntryObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	/**
	 * the list the entry belongs to.
	 */
	public void setAcl(AccessControlListObjectClientBean acl) throws Exception {
		setAttribute(AccessControlEntryObjectClientBean.ACL_ATTRIBUTE, acl == null ? null : AttributeValue.newAttributeValueObject(acl));
	}

	public void setGrantee(DirectoryObjectClientBean grantee) throws Exception {
		setAttribute(AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, grantee == null ? null : AttributeValue.newAttributeValueObject(grantee));
	}

	public void setGranted(boolean granted) throws Exception {
		setAttribute(AccessControlEntryObjectClientBean.GRANTED_ATTRIBUTE, AttributeValue.newAttributeValueObject(granted));
	}

	public void addPermissionBundle(PermissionBundleObjectClientBean permissionBundle) throws Exception {
		if (permissionBundle == null) {
			return;
		}
		if (!permissionBundles.contains(permissionBundle.getId())) {
			permissionBundles.add(permissionBundle.getId());
		}
		setAttribute(AccessControlEntryObjectClientBean.PERMISSIONBUNDLES_ATTRIBUTE, new AttributeValueArray(
				AttributeValue.DATATYPE_GLOBALOBJECT, permissionBundles.toArray(new Long[permissionBundles.size()])));
	}
}
