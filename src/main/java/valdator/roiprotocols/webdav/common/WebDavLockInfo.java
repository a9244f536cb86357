/*
 * Holds the state of one WebDAV lock and writes it as an activelock XML element. Fields default to
 * an exclusive write lock of depth 0 on "/" with an empty owner. expiresAt is an absolute time in
 * milliseconds and starts at 0, so a new lock reports hasExpired() as true until setExpiresAt is
 * called. Lock tokens are client beans, and their ids appear in the XML only when showToken is
 * true.
 */
package valdator.roiprotocols.webdav.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class WebDavLockInfo {
	String path = "/";
	String type = "write";
	String scope = "exclusive";
	int depth = 0;
	String owner = "";
	/**
	 * Vector is synchronized, so addToken and the enumeration in toXML each lock the list per
	 * call.
	 */
	Vector<GlobalObjectClientBean> tokens = new Vector<GlobalObjectClientBean>();
	long expiresAt = 0;
	Date creationDate = new Date();
	/**
	 * The only depth value written as "Infinity"; every other depth is written as "0".
	 */
	public static final int INFINITY = 3;

	public boolean hasExpired() {
		// Compares against absolute epoch milliseconds, so expiresAt must be set as the current
		// time plus the timeout.
		return (System.currentTimeMillis() > expiresAt);
	}

	public boolean isExclusive() {
		return (scope.equals("exclusive"));
	}

	public void addToken(GlobalObjectClientBean clientBean) throws Exception {
		tokens.addElement(clientBean);
	}

	public void toXML(WebDavXMLWriter wdmsw) throws Exception {
		toXML(wdmsw, false);
	}

	/**
	 * Elements are opened with 0 and closed with 1 around their content. type and scope are
	 * written as empty elements named after their values, such as <write/> inside locktype.
	 */
	public void toXML(WebDavXMLWriter wdmsw, boolean showToken) throws Exception {
		wdmsw.writeStartEndTag("activelock", "", 0);
		wdmsw.writeStartEndTag("locktype", "", 0);
		wdmsw.writeTag(type, "");
		wdmsw.writeStartEndTag("locktype", "", 1);
		wdmsw.writeStartEndTag("lockscope", "", 0);
		wdmsw.writeTag(scope, "");
		wdmsw.writeStartEndTag("lockscope", "", 1);
		String depthS = "";
		if (depth == INFINITY) {
			depthS = "Infinity";
		} else {
			depthS = "0";
		}
		wdmsw.writeTag("depth", depthS);

		wdmsw.writeTag("owner", owner);

		// Whole seconds left, truncated; an expired lock yields a negative value, e.g.
		// "Second--5".
		long timeout = (this.expiresAt - System.currentTimeMillis()) / 1000;
		wdmsw.writeTag("timeout", "Second-" + timeout);

		wdmsw.writeStartEndTag("locktoken", "", 0);
		if (showToken) {
			Enumeration<GlobalObjectClientBean> tokensList = tokens.elements();
			while (tokensList.hasMoreElements()) {
				wdmsw.writeTag("href", "opaquelocktoken:" + tokensList.nextElement().getId().longValue());
			}
		} else {
			// Without showToken a fixed placeholder href is written, and the real token ids stay
			// out of the response.
			wdmsw.writeTag("href", "opaquelocktoken:dummytoken");
		}
		wdmsw.writeStartEndTag("locktoken", "", 1);

		wdmsw.writeStartEndTag("activelock", "", 1);
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
