package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of groups.
 */
public class DirectoryGroupObjectClientBeanDefinition extends DirectoryObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public DirectoryGroupObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, DirectoryGroupObjectClientBean.CLASS_NAME);
	}

	public DirectoryGroupObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setOwnerUniqueName(String value) throws Exception {
		setAttribute(DirectoryGroupObjectClientBean.OWNERUNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
