/*
 * JSP tag that prints a localized text. It finds the `name`/`property` bean value in the request,
 * session or page scope, in that order. That value, appended to `keyPrefix`, forms the resource
 * key, which is resolved for the `WebContext` locale.
 */
package valdator.roiwebui.taglibs;

import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

/**
 * Diese Tag-Lib liest eine Nachricht aus den Web-Ressourcen. Der Wert der
 * Bean-Property (name/property) ergibt zusammen mit keyPrefix den key des
 * eigentlichen Textes.
 *
 */
public class Message extends TagSupport {
	private String name = null;
	private String property = null;
	/**
	 * Key prefix; a trailing dot is added if missing.
	 */
	private String keyPrefix = null;
	
	public String getKeyPrefix() {
		return keyPrefix;
	}

	public void setKeyPrefix(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}
	

	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		try {
			Object value = null;
			try {
				value = RequestUtils.lookup(pageContext, name, property, "request");
			} catch (Exception e) {
			}
			try {
				if (value == null) {
					value = RequestUtils.lookup(pageContext, name, property, "session");
				}
			} catch (Exception e) {
			}
			try {
				if (value == null) {
					value = RequestUtils.lookup(pageContext, name, property, "page");
				}
			} catch (Exception e) {
			}
			// When no scope holds a value, no text lookup happens, and printing the null value
			// writes "null".
			if ( value!=null ) {
				WebResourcesProperties wrp = WebResourcesProperties.getInstance();
				WebContext webContext = WebContext.getInstance(request);
				// The dot is appended to the field, so it is added at most once per tag instance.
				// E.g. prefix "status" and value "OPEN" give the key "status.OPEN".
				if ( ! keyPrefix.endsWith(".") ) {
					keyPrefix += ".";
				}
				value = wrp.getText(webContext.getLocale(), keyPrefix+value);
			}
			JspWriter out = pageContext.getOut();
			out.print(value);
		} catch (Exception e) {
			// Errors are only logged, so the output may be missing.
			e.printStackTrace(System.err);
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
}
