package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definition of ACCESSCOUNTEROBJECT objects.
 */
public class AccessCounterObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public AccessCounterObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, AccessCounterObjectClientBean.CLASS_NAME);
	}

	public AccessCounterObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setReferenceObject(GlobalObjectClientBean value) throws Exception {
		setAttribute(AccessCounterObjectClientBean.REFERENCEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAccessCounter(long value) throws Exception {
		setAttribute(AccessCounterObjectClientBean.ACCESSCOUNTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setLastAccessDate(Date value) throws Exception {
		setAttribute(AccessCounterObjectClientBean.LASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
