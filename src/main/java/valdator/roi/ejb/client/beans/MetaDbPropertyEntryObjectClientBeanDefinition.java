package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of METADBPROPERTYENTRYOBJECT objects.
 */
public class MetaDbPropertyEntryObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public MetaDbPropertyEntryObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, MetaDbPropertyEntryObjectClientBean.CLASS_NAME);
	}

	public MetaDbPropertyEntryObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setEntryDataType(long value) throws Exception {
		setAttribute(MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setStringValue(String value) throws Exception {
		setAttribute(MetaDbPropertyEntryObjectClientBean.STRINGVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setStringArrayValue(String[] value) throws Exception {
		setAttribute(MetaDbPropertyEntryObjectClientBean.STRINGARRAYVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
