package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of PERMISSIONBUNDLEOBJECT objects.
 */
public class PermissionBundleObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public PermissionBundleObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, PermissionBundleObjectClientBean.CLASS_NAME);
	}

	public PermissionBundleObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setName(String value) throws Exception {
		setAttribute(PermissionBundleObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAccessLevel(AccessLevel accessLevel) throws Exception {
		setAttribute(PermissionBundleObjectClientBean.PERMISSIONS_ATTRIBUTE, AttributeValue.newAttributeValueObject(accessLevel.getAccessLevel()));
	}
}
