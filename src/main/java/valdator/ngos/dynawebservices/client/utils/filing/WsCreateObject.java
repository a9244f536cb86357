/*
 * Builds and submits an ObjectList that creates one object of a caller-chosen class with any
 * number of attributes and an optional folder, then asks for the new object's ID. addAttribute,
 * and the setName and setDescription shortcuts, collect values into a table. doWs writes each
 * attribute as an element in a form chosen by its value type, adds an AddToFolder reference and
 * closes the element. It then adds a second element of the same class whose XMLReturn points at
 * the SavePoint label, so the server returns the ID of the object it just created.
 */
package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsXmlParserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class WsCreateObject extends WsXmlParserUtils {
	private String className = null;
	/**
	 * Keys are attribute names. The values that doWs writes are String, ObjectLookupBean and Date;
	 * values of any other type are skipped. Hashtable enumeration order is unspecified, so
	 * elements do not follow insertion order.
	 */
	private final Hashtable attribute = new Hashtable();
	private ObjectLookupBean destinationFolder = null;

	public WsCreateObject(final LoginResponseBean loginResponseBean,
			final String transactionId, final MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
	}

	public ParseXMLResponseBean doWs() throws DynaWebservicesException {
		final StringBuffer sb = new StringBuffer();
		sb.append("<ObjectList>\n");
		// className is written unescaped as the element name, so it must be set to a valid XML
		// name before doWs. The SavePoint label must match the one in the XMLReturn further down.
		sb.append("<" + className + " SavePoint=\"${CreatObject}\">\n");
		final Enumeration keys = attribute.keys();
		while (keys.hasMoreElements()) {
			final Object keyObject = keys.nextElement();
			final String attr = (String) keyObject;
			final Object attrValue = attribute.get(attr);
			if (attrValue instanceof String) {
				sb.append("<" + attr + ">" + escapeXml((String) attrValue) + "</" + attr
						+ ">\n");
			} else if (attrValue instanceof ObjectLookupBean) {
				sb.append(createTagFromObjectLookupBean(
						(ObjectLookupBean) attrValue, attr));
			} else if (attrValue instanceof Date) {
				// The Format attribute carries the same pattern that SimpleDateFormat uses, in the
				// default time zone, so the server can read the digits back.
				final SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				sb.append("<"
						+ attr
						+ " Format=\""
						+ "yyyyMMddHHmmss"
						+ "\">"
						+ sdf.format((Date) attrValue)
						+ "</"
						+ attr + ">\n");
			}
		}

		// Omitted when no destination folder is set, because the helper then returns an empty
		// string.
		sb.append(createTagFromObjectLookupBean(getDestinationFolder(),
				"AddToFolder"));

		sb.append("</" + className + ">\n");
		sb.append("<" + className + ">\n");
		// Refers back to the ${CreatObject} save point, so the returned ID is that of the object
		// created above.
		sb.append("<XMLReturn RefType=\"SavePoint\">${CreatObject}</XMLReturn>\n");
		sb.append("<XMLReturnValue>ID</XMLReturnValue>\n");
		sb.append("</" + className + ">\n");
		sb.append("</ObjectList>\n");
		this.setXml(sb.toString());
		final ParseXMLResponseBean parseXMLResponseBean = doParsXMLService(this
				.getTransactionId());
		return parseXMLResponseBean;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(final String className) {
		this.className = className;
	}

	public ObjectLookupBean getDestinationFolder() {
		return destinationFolder;
	}

	public void setDestinationFolder(final ObjectLookupBean destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

	/**
	 * A null name or value is ignored, so an attribute cannot be cleared this way; a second call
	 * with the same name replaces the earlier value.
	 */
	public void addAttribute(final String attributeName, final Object object) {
		if (attributeName != null && object != null) {
			if (attribute.containsKey(attributeName))
				attribute.remove(attributeName);
			attribute.put(attributeName, object);
		}
	}

	public void setName(final String name) {
		addAttribute("Name", name);
	}

	public void setDescription(final String description) {
		addAttribute("Description", description);
	}

	/**
	 * Escapes &, <, > and the double quote in string attribute values before they become element
	 * text.
	 */
	private static String escapeXml(final String value) {
		final String s = String.valueOf(value);
		final StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
