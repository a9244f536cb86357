/*
 * Writes one preselected HTML option element for a folder whose id is stored, as a string, in the
 * page attribute named by the name property. doStartTag requires a Tiles component context in
 * request scope, then looks the id up through the session's SessionController. When the object is
 * a folder and a path can be built, the label is the folder name plus its path; otherwise the
 * label is the bare id. The label is HTML-escaped before printing, while the id goes into the
 * value attribute unchanged.
 */
package valdator.roiwebui.taglibs.editmasks;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.webcomponents.common.WebSessionHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.tiles.ComponentContext;

public final class OptionEntryFolderTag extends TagSupport {

	private String name = null;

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

		// Parameter holen
		Long folderId = new Long((String)pageContext.getAttribute(name));

		// Hole Folder
		try {

			GlobalObjectClientBean go = null;
			try {
				// Any lookup failure leaves go null, so the option falls back to the id as its
				// label.
				go = sessionController.getGlobalObjectById(folderId);
			} catch (Exception e) {
			}
			// Default label, e.g. id 4711 gives the label "4711".
			String folderPath = folderId.toString();
			if (go != null && go instanceof FolderObjectClientBean) {
				PathInfoBean pathInfoBean = null;
				try {
					// Hole Pfad
					PathHelper pathHelper = new PathHelper();
					// The path is built from the first parent only; an exception here leaves
					// pathInfoBean null and keeps the id label.
					pathInfoBean = pathHelper.getPath(go.getParents()[0], request);
				} catch (Exception e) {

				}
				if (pathInfoBean != null) {
					// Example: folder "Reports" with path "/Root/Sales" gives "Reports" followed
					// by three non-breaking spaces and "(/Root/Sales)".
					folderPath = go.getName() + '\u00A0' + '\u00A0' + '\u00A0'
							+ "(" + pathInfoBean.getPath() + ")";
				}
			}

			// Schreibe gewaehlte Option fuer den Folder
			JspWriter out = pageContext.getOut();

			out.print("<option value=\"" + folderId + "\" selected=\"selected\">" +
					escapeHtml(folderPath) + "</option>\n");

		} catch (Exception e) {
			// Errors while writing are printed to standard error, and the tag still skips its
			// body.
			e.printStackTrace(System.err);
		}
		return (SKIP_BODY);
	}

	/**
	 * Maskiert HTML-Sonderzeichen fuer die Ausgabe.
	 */
	private static String escapeHtml(String text) {
		// Null passes through. Only &, <, > and " are replaced, so a<b&"c" becomes
		// a&lt;b&amp;&quot;c&quot;.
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

	/**
	 * The name is the page-scope attribute key whose value holds the folder id.
	 */
	public void setName(String name) {
		this.name = name;
	}

}
