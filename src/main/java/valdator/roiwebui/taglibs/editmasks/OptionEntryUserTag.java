/*
 * Writes one HTML option for a directory user named by the page attribute that the name property
 * points to; that value may hold a numeric id or a user name. doStartTag requires a Tiles
 * component context, then resolves the id through the session's SessionController. With an id, it
 * loads the user and its info profile, builds an escaped label of the form "name (full name)" and
 * prints the option. If no id is found or any later step throws, nothing is printed.
 */
package valdator.roiwebui.taglibs.editmasks;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.common.WebSessionHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.tiles.ComponentContext;

public final class OptionEntryUserTag extends TagSupport {

	private String name = null;
	private String selected = null;

	/**
	 * Starttag der Klasse <br>
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 * @exception JspException
	 */
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();

		ComponentContext compContext = (ComponentContext) pageContext
				.getAttribute("org.apache.struts.taglib.tiles.CompContext",
						PageContext.REQUEST_SCOPE);
		if (compContext == null) {

			// Fehler Meldung
			throw new JspException(
					"Error - tag importAttribute : no tiles context found.");
		}
		// SessionController holen
		SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);

		// Attribut ist entweder eine Benutzer-Id oder ein Benutzername
		Long userId = null;
		// The value is first parsed as a Long, so "1234" yields id 1234 without a lookup.
		try { 
			userId = new Long((String)pageContext.getAttribute(name));
		} catch (Exception ignore){ }
		if(userId == null) {
			// Reached only when parsing failed, e.g. "admin", which is then resolved by user name.
			try { 
				userId = sessionController.getUserByName((String)pageContext.getAttribute(name)).getId();
			} catch (Exception ignore) { }
		}

		try {
			if(userId != null) {
				// The cast expects a directory user; any exception from here on is caught below
				// and no option is written.
				DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean)sessionController.getGlobalObjectById(userId);
				InfoUserProfileObjectClientBean infoUser = user.getInfoUserProfile();
				// The whole label is escaped, e.g. name "a&b" with full name "X <Y>" gives
				// "a&amp;b (X &lt;Y&gt;)".
				String userDisplayName = escapeHtml(user.getName() + " (" + infoUser.getFullName() + ")"); 

				JspWriter out = pageContext.getOut();
	
				// The match is case-insensitive, so "TRUE" also selects; a null or any other value
				// writes an unselected option.
				if (selected != null && selected.equalsIgnoreCase("true")) 
					out.print("<option value=\"" + userId + "\" selected=\"selected\">" + 	userDisplayName + "</option>\n");
				else
					out.print("<option value=\"" + userId + "\">" + userDisplayName + "</option>\n");
			}
		} catch (Exception ignore) { 
		}
		return (SKIP_BODY);
	}

	/**
	 * Maskiert HTML-Sonderzeichen fuer die Ausgabe.
	 */
	private static String escapeHtml(String text) {
		// A null value passes through unchanged; only &, <, > and " are replaced, so say "hi"
		// becomes say &quot;hi&quot;.
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSelected() {
		return selected;
	}

	/**
	 * Only the text "true", in any case, marks the option as selected.
	 */
	public void setSelected(String selected) {
		this.selected = selected;
	}

}
