package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of CONTENTQUOTAOBJECT objects.
 */
public class ContentQuotaObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public ContentQuotaObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, ContentQuotaObjectClientBean.CLASS_NAME);
	}

	public ContentQuotaObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setAllocatedStorage(long value) throws Exception {
		setAttribute(ContentQuotaObjectClientBean.ALLOCATEDSTORAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setConsumedStorage(long value) throws Exception {
		setAttribute(ContentQuotaObjectClientBean.CONSUMEDSTORAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAssociatedGlobalObject(GlobalObjectClientBean value) throws Exception {
		setAttribute(ContentQuotaObjectClientBean.ASSOCIATEDGLOBALOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setUniqueName(String value) throws Exception {
		setAttribute(ContentQuotaObjectClientBean.UNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
