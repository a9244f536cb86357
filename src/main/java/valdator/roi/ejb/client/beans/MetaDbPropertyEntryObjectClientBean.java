package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * An entry of the MetaDb. ENTRYDATATYPE: 1 string (STRINGVALUE), 64 string array (STRINGARRAYVALUE), 4096 text in the content, 8192 encrypted string (STRINGVALUE).
 */
public class MetaDbPropertyEntryObjectClientBean extends FileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "METADBPROPERTYENTRYOBJECT";
	public static String ENTRYDATATYPE_ATTRIBUTE = "ENTRYDATATYPE";
	public static String STRINGVALUE_ATTRIBUTE = "STRINGVALUE";
	public static String STRINGARRAYVALUE_ATTRIBUTE = "STRINGARRAYVALUE";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new MetaDbPropertyEntryObjectClientBeanDefinition(sessionController);
	}

	public long getEntryDataType() throws Exception {
		return getAttribute(ENTRYDATATYPE_ATTRIBUTE).getLong();
	}

	public void setEntryDataType(long value) throws Exception {
		setAttribute(ENTRYDATATYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public String getStringValue() throws Exception {
		return getAttribute(STRINGVALUE_ATTRIBUTE).getString();
	}

	public void setStringValue(String value) throws Exception {
		setAttribute(STRINGVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public String[] getStringArrayValue() throws Exception {
		return getAttribute(STRINGARRAYVALUE_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public void setStringArrayValue(String[] value) throws Exception {
		setAttribute(STRINGARRAYVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public static final long ENTRYDATATYPE_STRING = 1L;
	public static final long ENTRYDATATYPE_STRINGARRAY = 64L;
	public static final long ENTRYDATATYPE_CONTENT = 4096L;
	public static final long ENTRYDATATYPE_ENCRYPTED = 8192L;
}
