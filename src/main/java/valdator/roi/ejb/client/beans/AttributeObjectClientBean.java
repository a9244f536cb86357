package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;

import java.io.Serializable;

/**
 * An attribute of a class (row of ATTRIBUTEOBJECT): the class owning it, its column and data
 * type.
 */
public class AttributeObjectClientBean extends DataBaseObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ATTRIBUTEOBJECT";
	public static String CLASS_ATTRIBUTE = "CLASS";
	public static String DATABASEOBJECTNAME_ATTRIBUTE = "DATABASEOBJECTNAME";
	public static String DATATYPE_ATTRIBUTE = "DATATYPE";
	public static String DATALENGTH_ATTRIBUTE = "DATALENGTH";
	public static String DATASCALE_ATTRIBUTE = "DATASCALE";

	/**
	 * the id of the class owning this attribute (its column is in that class's table).
	 */
	@Override
	public Long getClassId() throws Exception {
		long classId = getAttribute(CLASS_ATTRIBUTE).getLong();
		return classId == 0 ? null : new Long(classId);
	}

	@Override
	public String getClassName() {
		String name = super.getClassName();
		return name == null ? CLASS_NAME : name;
	}

	/**
	 * the column of the attribute.
	 */
	public String getDataBaseObjectName() throws Exception {
		return getAttribute(DATABASEOBJECTNAME_ATTRIBUTE).getString();
	}

	public String getDataType() throws Exception {
		return getAttribute(DATATYPE_ATTRIBUTE).getString();
	}

	public int getDataTypeInt() throws Exception {
		String dataType = getDataType();
		if (AttributeValue.DATATYPE_LONGTEXT.equalsIgnoreCase(dataType)) {
			dataType = AttributeValue.DATATYPE_STRING;
		}
		return AttributeValue.getDataTypeInt(dataType);
	}

	public long getDataLength() throws Exception {
		return getAttribute(DATALENGTH_ATTRIBUTE).getLong();
	}

	public long getDataScale() throws Exception {
		return getAttribute(DATASCALE_ATTRIBUTE).getLong();
	}
}
