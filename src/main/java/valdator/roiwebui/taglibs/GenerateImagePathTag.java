/*
 * JSP tag that prints an image URL of the form context path + "/imageservlet/" + prefix + name +
 * "?noCache=" + cache key. The name is either the literal `name` attribute or a bean property
 * looked up by `name`/`property`, with `defaultName` as the fallback.
 */
package valdator.roiwebui.taglibs;

import valdator.roiwebui.common.WebHelper;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

/**
 * Diese Tag-Lib generiert einen Pfad zur Anzeige eines Bildes.
 */
public class GenerateImagePathTag extends TagSupport {
	private String name = null;
	private String property = null;
	private String prefix = null;
	private String defaultName = null;

	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext
				.getResponse();
		try {
			JspWriter out = pageContext.getOut();
			// The session's `SessionId` attribute serves as the cache key; without one, the
			// current time in milliseconds is used.
			Object sessionId = WebHelper.getSession(request).getAttribute("SessionId");
			if (sessionId == null) {
				sessionId = "" + new Date().getTime();
			}
			// When `property` is set, `name` is a bean name, searched in the request, session,
			// page and application scopes in that order.
			if (property != null) {
				// bestimme Imagenamen
				Object value = null;
				try {
					value = RequestUtils.lookup(pageContext, name, property,
							"request");
				} catch (Exception e) {
				}
				try {
					if (value == null) {
						value = RequestUtils.lookup(pageContext, name,
								property, "session");
					}
				} catch (Exception e) {
				}
				try {
					if (value == null) {
						value = RequestUtils.lookup(pageContext, name,
								property, "page");
					}
				} catch (Exception e) {
				}
				try {
					if (value == null) {
						value = RequestUtils.lookup(pageContext, name,
								property, "application");
					}
				} catch (Exception e) {
				}
				if (value != null) {
					// This overwrites the `name` field itself, so the looked-up value replaces the
					// tag's configured bean name on this instance.
					name = value.toString();
				}
			}
			// A null or empty name falls back to `defaultName`.
			if (name == null || name.length() == 0) {
				name = defaultName;
			}
			prefix = (prefix == null ? "" : prefix);
			// E.g. context "/app", prefix "icons/", name "logo.png", key "abc" gives
			// "/app/imageservlet/icons/logo.png?noCache=abc".
			String imagePath = request.getContextPath() + "/imageservlet/" + prefix + name
			+"?noCache=" + sessionId;
			out.print(imagePath);
		} catch(Exception ex) {
			ex.printStackTrace(System.err);
		}
		return 0;
	}

	public int doStartTag() throws JspException {
		return EVAL_PAGE;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getDefaultName() {
		return defaultName;
	}

	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}
}
