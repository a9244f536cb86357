package valdator.roi.ejb.client.beans;

import java.io.Serializable;

/**
 * A file format (internal object of class FORMATOBJECT): extension, mime type and the table the
 * contents of files of this format are kept in.
 */
public class FormatObjectClientBean extends InternalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "FORMATOBJECT";
	public static String NAME_ATTRIBUTE = "NAME";
	public static String EXTENSION_ATTRIBUTE = "EXTENSION";
	public static String MIMETYPE_ATTRIBUTE = "MIMETYPE";
	public static String TABLENAME_ATTRIBUTE = "TABLENAME";
	public static String ISINDEXED_ATTRIBUTE = "ISINDEXED";

	public String getName() throws Exception {
		return getAttribute(NAME_ATTRIBUTE).getString();
	}

	public String getExtension() throws Exception {
		return getAttribute(EXTENSION_ATTRIBUTE).getString();
	}

	public String getMimeType() throws Exception {
		return getAttribute(MIMETYPE_ATTRIBUTE).getString();
	}

	/**
	 * the table the contents of files of this format are kept in.
	 */
	public String getTableName() throws Exception {
		return getAttribute(TABLENAME_ATTRIBUTE).getString();
	}

	public boolean getIsIndexed() throws Exception {
		return getAttribute(ISINDEXED_ATTRIBUTE).getBoolean();
	}
}
