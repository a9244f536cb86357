package valdator.roiprotocols.webdav.common;

import javax.servlet.http.HttpServletResponse;

/**
 * This class writes http body and can later write out the whole body at once (initialises the response with correct content-length)
 * 
 * 
 * 
 */
public class WebDavXMLWriter
{
	/**
	 * Holds everything written since the last start or write-out. It is replaced rather than
	 * cleared, and nothing reaches the client until writeToResponse or endStatusOK.
	 */
	private StringBuffer body = new StringBuffer();

	private String xmlDef = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private String namespacedeclaration = "xmlns:D=\"DAV:\"";
	private String namespace = "D";

	private String contentType = "text/xml; charset=UTF-8";
	private String httpVersion = "HTTP/1.1";

	private HttpServletResponse resp = null;

	private String BEGIN_CDATA = "<![CDATA[";
	private String END_CDATA = "]]>";

	public final static int OPENING = 0;

	public final static int CLOSING = 1;

	public WebDavXMLWriter(HttpServletResponse resp)
	{
		this.resp = resp;
	}

	public String getNamespaceDeclaration()
	{
		return namespacedeclaration;
	}

	public String getHttpVersion()
	{
		return httpVersion;
	}

	public void startStatusOK() throws Exception
	{
		startStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Drops anything buffered so far. Status and content type are set before any body is written,
	 * because the container ignores header changes once the response is committed.
	 */
	public void startStatus(int status) throws Exception
	{
		resp.setStatus(status);
		resp.setContentType(contentType);

		body = new StringBuffer();
		this.write(xmlDef);
		this.write("\n");
	}

	/**
	 * Answers 207 and opens <D:multistatus xmlns:D="DAV:">. endMultiStatus must close it, or the
	 * document stays unbalanced.
	 */
	public void startMultiStatus() throws Exception
	{
		// 207 Multi-Status
		resp.setStatus(207);
		resp.setContentType(contentType);

		body = new StringBuffer();
		this.write(xmlDef);
		this.write("\n");

		writeStartEndTag("multistatus", this.getNamespaceDeclaration(), OPENING);
	}

	/**
	 * The caller passes the whole attribute text, so it must include the D declaration itself.
	 * Element names still use the D prefix.
	 */
	public void startMultiStatus(String namespaces) throws Exception
	{
		// 207 Multi-Status
		resp.setStatus(207);
		resp.setContentType(contentType);

		body = new StringBuffer();
		this.write(xmlDef);
		this.write("\n");

		writeStartEndTag("multistatus", namespaces, OPENING);
	}

	/**
	 * Sends the buffer without a Content-Length and then empties it, so a second call does not
	 * send the same text twice.
	 */
	public void writeToResponse() throws Exception
	{
		resp.getWriter().write(body.toString());
		body = new StringBuffer();
	}

	public void endMultiStatus() throws Exception
	{
		writeStartEndTag("multistatus", "", CLOSING);
		writeToResponse();
	}

	public void endStatusOK() throws Exception
	{
		// The length is taken from the buffered text and set before writing, since headers cannot
		// change after the writer flushes.
		String str = body.toString();
		int len = str.getBytes("UTF-8").length;
		resp.setContentLength(len);
		resp.getWriter().write(str);
		body = new StringBuffer();
	}

	public void write(String value) throws Exception
	{
		body.append(value);
	}

	public void writeTag(String tagName, String tagValue) throws Exception
	{
		writeTag(tagName, tagValue, false);
	}

	/**
	 * The prefix applies to this one tag only. The previous prefix is put back afterwards.
	 */
	public void writeTag(String nsAbbr, String tagName, String tagValue) throws Exception
	{
		String nsOld = this.namespace;
		this.namespace = nsAbbr;
		writeTag(tagName, tagValue, false);
		this.namespace = nsOld;
	}

	public void writeTagNS(String tagName, String tagValue) throws Exception
	{
		writeTagNS(tagName, tagValue, false);
	}

	/**
	 * 
	 * @param tagName
	 * @param tagValue
	 * @param valueInCDATA
	 *            use CDATA for the tag value. Use this to avoid problems with ampersand, etc. in the tag value.
	 * @throws Exception
	 */
	public void writeTag(String tagName, String tagValue, boolean valueInCDATA) throws Exception
	{
		// A null or empty value gives a self-closing element, e.g. <D:href />, and the CDATA flag
		// is then ignored.
		if (tagValue != null && tagValue.length() > 0)
		{
			String beginCDATA = "";
			String endCDATA = "";

			if (valueInCDATA)
			{
				beginCDATA = this.BEGIN_CDATA;
				endCDATA = this.END_CDATA;
			}
			body.append("<" + namespace + ":" + tagName + ">" + beginCDATA + (tagValue == null ? "" : tagValue) + endCDATA + "</" + namespace + ":"
					+ tagName + ">");
		}
		else
		{
			body.append("<" + namespace + ":" + tagName + " />");
		}

		body.append("\n");
	}

	/**
	 * 
	 * @param tagName
	 * @param tagValue
	 * @param valueInCDATA
	 *            use CDATA for the tag value. Use this to avoid problems with ampersand, etc. in the tag value.
	 * @throws Exception
	 */
	public void writeTagNS(String tagName, String tagValue, boolean valueInCDATA) throws Exception
	{
		// Unlike writeTag, no prefix is added, so tagName must carry any prefix it needs.
		if (tagValue != null && tagValue.length() > 0)
		{
			String beginCDATA = "";
			String endCDATA = "";

			if (valueInCDATA)
			{
				beginCDATA = this.BEGIN_CDATA;
				endCDATA = this.END_CDATA;
			}

			body.append("<" + tagName + ">" + beginCDATA + (tagValue == null ? "" : tagValue) + endCDATA + "</" + tagName + ">");
		}
		else
		{
			body.append("<" + tagName + " />");
		}

		body.append("\n");
	}

	/**
	 * 
	 * @param tagName
	 * @param tagValue
	 * @param valueInCDATA
	 *            use CDATA for the tag value. Use this to avoid problems with ampersand, etc. in the tag value.
	 * @param nameSpace
	 * @throws Exception
	 * 
	 */
	public void writeTagNS(String tagName, String tagValue, boolean valueInCDATA, String nameSpace) throws Exception
	{
		String ns = "";

		if (nameSpace != null && nameSpace.length() > 0)
		{
			// This declares a default namespace on this element only, e.g. ("x", "1", false,
			// "urn:a") gives <x xmlns="urn:a">1</x>.
			ns = " xmlns=\"" + nameSpace + "\"";
		}

		if (tagValue != null && tagValue.length() > 0)
		{
			String beginCDATA = "";
			String endCDATA = "";

			if (valueInCDATA)
			{
				beginCDATA = this.BEGIN_CDATA;
				endCDATA = this.END_CDATA;
			}

			body.append("<" + tagName + ns + ">" + beginCDATA + (tagValue == null ? "" : tagValue) + endCDATA + "</" + tagName + ">");
		}
		else
		{
			body.append("<" + tagName + ns + " />");
		}

		body.append("\n");
	}

	public void writeStartEndTag(String tagName, String attribute, int type) throws Exception
	{
		String end = "";
		String att = "";
		// Any type other than OPENING writes a closing tag, e.g. ("response", "", CLOSING) gives
		// </D:response>.
		end = (type == OPENING ? "" : "/");
		att = " " + attribute;

		if (attribute == null || attribute.length() == 0)
		{
			att = "";
		}

		body.append("<" + end + namespace + ":" + tagName + att + ">");
		body.append("\n");
	}
}
