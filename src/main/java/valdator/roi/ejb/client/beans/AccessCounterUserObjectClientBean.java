package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Counts the reads of an object (REFERENCEOBJECT) by one user (ACCESSUSER).
 */
public class AccessCounterUserObjectClientBean extends InternalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ACCESSCOUNTERUSEROBJECT";
	public static String REFERENCEOBJECT_ATTRIBUTE = "REFERENCEOBJECT";
	public static String ACCESSCOUNTER_ATTRIBUTE = "ACCESSCOUNTER";
	public static String LASTACCESSDATE_ATTRIBUTE = "LASTACCESSDATE";
	public static String ACCESSUSER_ATTRIBUTE = "ACCESSUSER";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new AccessCounterUserObjectClientBeanDefinition(sessionController);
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

	public DirectoryUserObjectClientBean getAccessUser() throws Exception {
		return (DirectoryUserObjectClientBean) getAttribute(ACCESSUSER_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
	}

	public void setAccessUser(DirectoryUserObjectClientBean value) throws Exception {
		setAttribute(ACCESSUSER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
