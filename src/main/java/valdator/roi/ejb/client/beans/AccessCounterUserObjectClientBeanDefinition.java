package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definition of ACCESSCOUNTERUSEROBJECT objects.
 */
public class AccessCounterUserObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public AccessCounterUserObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, AccessCounterUserObjectClientBean.CLASS_NAME);
	}

	public AccessCounterUserObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setReferenceObject(GlobalObjectClientBean value) throws Exception {
		setAttribute(AccessCounterUserObjectClientBean.REFERENCEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAccessCounter(long value) throws Exception {
		setAttribute(AccessCounterUserObjectClientBean.ACCESSCOUNTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setLastAccessDate(Date value) throws Exception {
		setAttribute(AccessCounterUserObjectClientBean.LASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAccessUser(DirectoryUserObjectClientBean value) throws Exception {
		setAttribute(AccessCounterUserObjectClientBean.ACCESSUSER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
