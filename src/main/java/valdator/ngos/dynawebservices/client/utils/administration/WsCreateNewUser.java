/*
 * Builds an ObjectList XML request that creates one directory user and submits it through the
 * inherited parse-XML call. Callers fill the fields with the setters and then call doWs. doWs
 * reads the fields once to assemble the XML, stores it with setXml and hands the transaction id to
 * doParsXMLService. Optional text fields become elements only when they are non-null. A closing
 * DirectoryUserObject block looks the new user up by name and asks for its ID.
 */
package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsXmlParserUtils;

public class WsCreateNewUser extends WsXmlParserUtils {
	/**
	 * userName and passWord are always written; a null value comes out as the text null, because
	 * cdata goes through String.valueOf.
	 */
	private String userName = null, passWord = null,
			directoryUserDescription = null;
	private boolean adminEnabled = false;
	private String emailAddresses = null, givenName = null, familyName = null,
			language = null, mandatorIdentifier = null;
	private ObjectLookupBean destinationFolder = null;
	/**
	 * Each entry becomes one AppUserProfile element; a null or empty array leaves out the whole
	 * AddAppUserProfiles block.
	 */
	private String[] eventAssistancePaths = null;

	public WsCreateNewUser(final LoginResponseBean loginResponseBean,
			final String transactionId, final MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Returns whatever the parse service answers; failures of the call reach the caller as
	 * DynaWebservicesException.
	 */
	public ParseXMLResponseBean doWs() throws DynaWebservicesException {
		final StringBuffer sb = new StringBuffer();
		sb.append("<ObjectList>\n");
		sb.append("<NewUser>\n");
		// Text goes inside CDATA sections, and cdata splits any embedded "]]>" so the value cannot
		// end its section early.
		sb.append("<UserName><![CDATA[" + cdata(getUserName()) + "]]></UserName>\n");
		sb.append("<Password><![CDATA[" + cdata(getPassWord()) + "]]></Password>\n");
		// The boolean is written as the literal true or false.
		sb.append("<AdminEnabled><![CDATA[" + getAdminEnabled()
				+ "]]></AdminEnabled>\n");
		if (getDirectoryUserDescription() != null) {
			sb.append("<DirectoryUserDescription><![CDATA["
					+ cdata(getDirectoryUserDescription())
					+ "]]></DirectoryUserDescription>\n");
		}

		if (getEmailAddresses() != null) {
			sb.append("<EmailAddresses><![CDATA[" + cdata(getEmailAddresses())
					+ "]]></EmailAddresses>\n");
		}

		if (getGivenName() != null) {
			sb.append("<GivenName><![CDATA[" + cdata(getGivenName())
					+ "]]></GivenName>\n");
		}

		if (getFamilyName() != null) {
			sb.append("<FamilyName><![CDATA[" + cdata(getFamilyName())
					+ "]]></FamilyName>\n");
		}

		if (getLanguage() != null) {
			sb.append("<Language><![CDATA[" + cdata(getLanguage())
					+ "]]></Language>\n");
		}

		if (getMandatorIdentifier() != null) {
			sb.append("<MandatorIdentifier><![CDATA[" + cdata(getMandatorIdentifier())
					+ "]]></MandatorIdentifier>\n");
		}

		// Adds nothing when the folder is null or carries no path, positive id or name, since the
		// helper then returns an empty string.
		sb.append(createTagFromObjectLookupBean(getDestinationFolder(),
				"DestinationFolder"));

		if (getEventAssistancePaths() != null) {
			final String[] paths = getEventAssistancePaths();
			final int len = paths.length;
			// Testing the length stops an empty AddAppUserProfiles wrapper from being sent for a
			// zero-length array.
			if (len > 0) {
				sb.append("<AddAppUserProfiles>\n");

				for (int i = 0; i < len; i++) {
					sb.append("<AppUserProfile>\n");
					sb.append("<Application>EventAssistance</Application>\n");
					// The path is element text rather than CDATA, so it is entity-escaped instead.
					sb.append("<Keyword RefType=\"Path\" ToString=\"ID\">"
							+ escapeXml(paths[i]) + "</Keyword>\n");
					sb.append("<Value></Value>\n");
					sb.append("</AppUserProfile>\n");
				}
				sb.append("</AddAppUserProfiles>\n");
			}
		}
		sb.append("</NewUser>\n");
		sb.append("<DirectoryUserObject>\n");
		// Uses the same userName as the NewUser block, so the server resolves the user created
		// above and returns its ID.
		sb.append("<XMLReturn RefType=\"Name\" ClassName=\"DirectoryUserObject\">"
				+ escapeXml(userName) + "</XMLReturn>\n");
		sb.append("<XMLReturnValue>ID</XMLReturnValue>\n");
		sb.append("</DirectoryUserObject>\n");
		sb.append("</ObjectList>\n");
		// setXml must run before doParsXMLService, which reads the stored XML through getXml.
		this.setXml(sb.toString());
		final ParseXMLResponseBean parseXMLResponseBean = doParsXMLService(this
				.getTransactionId());
		return parseXMLResponseBean;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(final String passWord) {
		this.passWord = passWord;
	}

	public String getDirectoryUserDescription() {
		return directoryUserDescription;
	}

	public void setDirectoryUserDescription(
			final String directoryUserDescription) {
		this.directoryUserDescription = directoryUserDescription;
	}

	public String getEmailAddresses() {
		return emailAddresses;
	}

	public void setEmailAddresses(final String emailAddresses) {
		this.emailAddresses = emailAddresses;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(final String givenName) {
		this.givenName = givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(final String familyName) {
		this.familyName = familyName;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public String getMandatorIdentifier() {
		return mandatorIdentifier;
	}

	public void setMandatorIdentifier(final String mandatorIdentifier) {
		this.mandatorIdentifier = mandatorIdentifier;
	}

	public String[] getEventAssistancePaths() {
		return eventAssistancePaths;
	}

	public void setEventAssistancePaths(final String[] eventAssistancePaths) {
		this.eventAssistancePaths = eventAssistancePaths;
	}

	public boolean getAdminEnabled() {
		return adminEnabled;
	}

	public void setAdminEnabled(final boolean adminEnabled) {
		this.adminEnabled = adminEnabled;
	}

	public ObjectLookupBean getDestinationFolder() {
		return destinationFolder;
	}

	public void setDestinationFolder(final ObjectLookupBean destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

	/**
	 * Each "]]>" becomes "]]]]><![CDATA[>", which closes the section after "]]" and opens a new
	 * one for ">". For example, "a]]>b" is written as "a]]]]><![CDATA[>b" and still parses back to
	 * "a]]>b".
	 */
	private static String cdata(final String value) {
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Replaces &, <, > and the double quote with entities and copies every other character, the
	 * apostrophe included. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. The result fits
	 * element text and double-quoted attributes.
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
