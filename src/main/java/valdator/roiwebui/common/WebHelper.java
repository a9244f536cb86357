/*
 * Helpers for web actions: resolving an object's display name through the localized text
 * resources, filling request attributes for the standard error page forward, and reaching the HTTP
 * session through WebSessionHelper.
 */
package valdator.roiwebui.common;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.exception.RoiException;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WebHelper {

	public String getObjectDisplayName(WebContext webContext, GlobalObjectClientBean go) throws Exception {
		WebResourcesProperties webResources = WebResourcesProperties.getInstance();
		// A non-empty object text key takes precedence and is looked up for the caller's locale;
		// only without one is the display name used.
		String name = go.getObjectTextKey();
		if(name != null && name.length() > 0) {
		  name = webResources.getText(webContext.getLocale(), name);
		}
		else {
		  name = go.getDisplayName();
		  if (name.startsWith("TEXTKEY:")) {
			  // A display name like TEXTKEY:title is treated as a text key, and substring(8) drops
			  // the eight-character prefix, so the lookup is for title.
			  name = webResources.getText(webContext.getLocale(), name.substring(8));
		  }
		}
		return name;
	}

	public ActionForward generateErrorPage(ActionMapping mapping, HttpServletRequest req, Exception ex) {
		StringUtils sut = new StringUtils();
		ActionForward af = mapping.findForward("standardErrorPage");
		// The stack trace is rendered from the exception as passed, before its cause is unwrapped,
		// with newlines turned into <br> for HTML output.
		String stact = sut.exceptionToString(ex);
		stact = sut.strReplace(stact,"\n","<br>");
		if (ex != null && ex.getCause() != null) {
			ex = (Exception) ex.getCause();
		}
		if (ex instanceof RoiException) {
	    RoiException rex = (RoiException) ex;
	    // One level of cause and one level of nested RoiException are unwrapped, so the code, key
	    // and message come from the innermost of these.
	    if (rex.getNestedException() != null && rex.getNestedException() instanceof RoiException) {
		    rex = (RoiException) rex.getNestedException();
	    }
	    System.err.println("ErrorKey: " + rex.getErrorKey());
	    
			req.setAttribute("ErrorCode", "" + rex.getErrorCode());
			req.setAttribute("ErrorKey", rex.getErrorKey());
			req.setAttribute("ErrorMessage", rex.getErrorMessage());
		} else {
			req.setAttribute("ErrorMessage", ex.getMessage());
		}
		req.setAttribute("StackTrace", stact);
		return af;
	}	
	
	public static HttpSession getSession(HttpServletRequest req) {
		return WebSessionHelper.getSession(req);
	}	
	
}
