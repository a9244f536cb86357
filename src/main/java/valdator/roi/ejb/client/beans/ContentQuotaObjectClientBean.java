package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * The storage quota of a user or a group: allocated and consumed bytes.
 */
public class ContentQuotaObjectClientBean extends GlobalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "CONTENTQUOTAOBJECT";
	public static String ALLOCATEDSTORAGE_ATTRIBUTE = "ALLOCATEDSTORAGE";
	public static String CONSUMEDSTORAGE_ATTRIBUTE = "CONSUMEDSTORAGE";
	public static String ASSOCIATEDGLOBALOBJECT_ATTRIBUTE = "ASSOCIATEDGLOBALOBJECT";
	public static String UNIQUENAME_ATTRIBUTE = "UNIQUENAME";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new ContentQuotaObjectClientBeanDefinition(sessionController);
	}

	public long getAllocatedStorage() throws Exception {
		return getAttribute(ALLOCATEDSTORAGE_ATTRIBUTE).getLong();
	}

	public void setAllocatedStorage(long value) throws Exception {
		setAttribute(ALLOCATEDSTORAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public long getConsumedStorage() throws Exception {
		return getAttribute(CONSUMEDSTORAGE_ATTRIBUTE).getLong();
	}

	public void setConsumedStorage(long value) throws Exception {
		setAttribute(CONSUMEDSTORAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public GlobalObjectClientBean getAssociatedGlobalObject() throws Exception {
		return getAttribute(ASSOCIATEDGLOBALOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	public String getUniqueName() throws Exception {
		return getAttribute(UNIQUENAME_ATTRIBUTE).getString();
	}
}
