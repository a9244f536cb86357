package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A value of a property bundle (a selection list): text key and sort sequence.
 */
public class PropertyObjectClientBean extends GlobalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "PROPERTYOBJECT";
	public static String PROPERTYTEXTKEY_ATTRIBUTE = "PROPERTYTEXTKEY";
	public static String PROPERTYSORTSEQUENCE_ATTRIBUTE = "PROPERTYSORTSEQUENCE";

	public String getPropertyTextkey() throws Exception {
		return getAttribute(PROPERTYTEXTKEY_ATTRIBUTE).getString();
	}

	public int getPropertySortsequence() throws Exception {
		return getAttribute(PROPERTYSORTSEQUENCE_ATTRIBUTE).getInteger();
	}
}
