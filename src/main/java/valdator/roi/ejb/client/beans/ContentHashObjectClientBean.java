package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A hash of the content of an object (REFERENCEOBJECT) made by a hash method (IDENT).
 */
public class ContentHashObjectClientBean extends InternalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "CONTENTHASHOBJECT";
	public static String REFERENCEOBJECT_ATTRIBUTE = "REFERENCEOBJECT";
	public static String IDENT_ATTRIBUTE = "IDENT";
	public static String HASH_ATTRIBUTE = "HASH";

	public String getIdent() throws Exception {
		return getAttribute(IDENT_ATTRIBUTE).getString();
	}

	public String getHash() throws Exception {
		return getAttribute(HASH_ATTRIBUTE).getString();
	}
}
