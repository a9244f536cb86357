/*
 * JSP tag that prints the server base URL with scheme, host and port. As a side effect it stores
 * the string "true" or "false" under `IsSSL` in the session.
 */
package valdator.roiwebui.taglibs;

import valdator.roiwebui.common.WebHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class BaseUrlTag extends TagSupport {
	
	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		try {
			boolean isSSL = false;
			String url = request.getRequestURL().toString();
			if ( url.toLowerCase().startsWith("https:") ) {
				isSSL = true;
			}
			WebHelper.getSession(request).setAttribute("IsSSL", ""+isSSL);
			String baseUrl = (isSSL ? "https://" : "http://");
			baseUrl += request.getServerName() + ":" + request.getServerPort();
			JspWriter out = pageContext.getOut();
			out.print(baseUrl);
		} catch(Exception ex) {
			// Errors are only logged, so the tag may print nothing.
			ex.printStackTrace(System.err);
		}
		return 0;
	}
	
	public int doStartTag() throws JspException {
		return EVAL_PAGE;
	}
}
