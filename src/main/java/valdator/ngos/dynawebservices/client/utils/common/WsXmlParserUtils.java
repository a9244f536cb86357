/*
 * Base class for request builders that assemble an ObjectList XML string and submit it to the
 * "parse" operation of NgOSParseXmlService. A subclass stores its XML with setXml and then calls
 * doParsXMLService. That method wraps the XML and the transaction id in a ParseXMLRequestBean and
 * sends it with the session id of the login bean and the MetaDb, both read through the WsBase
 * getters. createTagFromObjectLookupBean turns one object reference into an element, choosing to
 * refer to it by path, by id or by name.
 */
package valdator.ngos.dynawebservices.client.utils.common;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;

/**
 * Sends an xml object list to the NgOSParseXmlService.
 * 
 * How to build the xml
 * 
 * Example:
 * 
 * <ObjectList> <Users> <ID>1</ID> </Users> <GroupMembership>
 * <Name>Users</Name>
 * <XMLReturnValue>PROTOTYP:GROUPMEMBERSHIP:0</XMLReturnValue>
 * <GroupMembershipItem> <Name>graphit</Name> </GroupMembershipItem>
 * <XMLReturn>PROTOTYP:GROUPMEMBERSHIP:0</XMLReturn> </GroupMembership>
 * </ObjectList>
 * 
 */

public class WsXmlParserUtils extends WsBase {

	public static String WSXMLHEADER = "<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>";
	public static String XMLSTARTTAG_OBJECTLIST = "ObjectList";
	private String xml = null;
	private ParseXMLResponseBean parseXMLResponseBean = null;
	/**
	 * Set by doParsXMLService to the id it was given; the request itself uses the parameter.
	 */
	private String transactionId = null;

	public WsXmlParserUtils(final LoginResponseBean loginResponseBean,
			final String transactionId, final MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
	}

	/**
	 * setXml must be called first, because the request takes its inner XML from getXml at this
	 * point.
	 */
	public ParseXMLResponseBean doParsXMLService(final String transactionId)
			throws DynaWebservicesException {
		this.transactionId = transactionId;
		// prepare the xml for parsing
		final ParseXMLRequestBean parseXMLRequestBean = new ParseXMLRequestBean();
		final String xmlFile = this.getXml();
		parseXMLRequestBean.setInnerXML(xmlFile);
		parseXMLRequestBean.setTransactionId(transactionId);
		// parsing the xml file
		final DynaWebservicesCall wsCall = new DynaWebservicesCall();
		// The cast requires the dynamic call to return a ParseXMLResponseBean; any other result
		// type fails with ClassCastException.
		final ParseXMLResponseBean responseBean = (ParseXMLResponseBean) wsCall
				.callDynamicService(getLoginResponseBean().getWsSessionId(),
						getMetaDb(), "NgOSParseXmlService", "parse",
						parseXMLRequestBean);
		return responseBean;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(final String xml) {
		this.xml = xml;
	}

	public ParseXMLResponseBean getParseXMLResponseBean() {
		return parseXMLResponseBean;
	}

	public void setParseXMLResponseBean(
			final ParseXMLResponseBean parseXMLResponseBean) {
		this.parseXMLResponseBean = parseXMLResponseBean;
	}

	/**
	 * Returns an empty string for a null bean or for a bean that has no path, no positive id and
	 * no name, so callers can append the result without checking.
	 */
	public String createTagFromObjectLookupBean(
			final ObjectLookupBean objectLookupBean, final String tagName) {
		String sRet = "";
		if (objectLookupBean != null) {
			// The order sets the priority. A full path wins even when an id is set, then an
			// objectId above zero, then the name. For example, id 42 with className Folder and tag
			// X gives <X RefType="ID" ClassName="Folder">42</X>.
			if (objectLookupBean.getFullPath() != null) {
				// alias name und Pfad
				sRet = "<"
						+ tagName
						+ " RefType=\"Path\">"
						+ escapeXml(objectLookupBean.getFullPath())
						+ "</"
						+ tagName
						+ ">\n";
			} else if (objectLookupBean.getObjectId() > 0) {
				// Es wird die ObjectID uebermittelt
				sRet = "<" + tagName + " RefType=\"ID\" ClassName=\""
						+ escapeXml(objectLookupBean.getClassName()) + "\">"
						+ objectLookupBean.getObjectId() + "</" + tagName
						+ ">\n";
			} else if (objectLookupBean.getName() != null) {
				// Objekt wird ueber Name gesucht
				sRet = "<" + tagName + " RefType=\"NAME\" ClassName=\""
						+ escapeXml(objectLookupBean.getClassName()) + "\">"
						+ escapeXml(objectLookupBean.getName()) + "</" + tagName + ">\n";
			}
		}
		return sRet;
	}

	/**
	 * Escapes &, <, > and the double quote for text and quoted attributes, the same mapping the
	 * subclasses use.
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
