package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Counts the reads of an object (REFERENCEOBJECT).
 */
public class AccessCounterObjectClientBean extends InternalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ACCESSCOUNTEROBJECT";
	public static String REFERENCEOBJECT_ATTRIBUTE = "REFERENCEOBJECT";
	public static String ACCESSCOUNTER_ATTRIBUTE = "ACCESSCOUNTER";
	public static String LASTACCESSDATE_ATTRIBUTE = "LASTACCESSDATE";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new AccessCounterObjectClientBeanDefinition(sessionController);
	}

	public GlobalObjectClientBean getReferenceObject() throws Exception {
		return getAttribute(REFERENCEOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	public void setReferenceObject(GlobalObjectClientBean value) throws Exception {
		setAttribute(REFERENCEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public long getAccessCounter() throws Exception {
		return getAttribute(ACCESSCOUNTER_ATTRIBUTE).getLong();
	}

	public void setAccessCounter(long value) throws Exception {
		setAttribute(ACCESSCOUNTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public Date getLastAccessDate() throws Exception {
		return getAttribute(LASTACCESSDATE_ATTRIBUTE).getDate();
	}

	public void setLastAccessDate(Date value) throws Exception {
		setAttribute(LASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
