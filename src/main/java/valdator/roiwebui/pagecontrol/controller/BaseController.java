/*
 * Holds the tabActionForm that subclasses replace in execute, and builds its URL parameter string
 * from an execute form's transport parameters. handleUrlParameters starts a fresh query string,
 * while handleUrlParametersSecond appends to whatever string is already stored, so the first must
 * run before the second when both are used.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.commons.string.StringUtils;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.portal.actionforms.TabActionForm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BaseController implements ControllerInterface {
	/**
	 * Set by each subclass's execute before the URL helpers run; both helpers dereference it.
	 */
	protected TabActionForm tabActionForm = null;

	@Override
	public ActionForward execute(ExecuteActionForm actionForm,
			HttpServletRequest request, ActionMapping mapping) {
		// The default returns no forward; subclasses override it.
		return null;
	}

	// url parameters helper methods

	protected void handleUrlParameters(ExecuteActionForm actionForm,
			String additionalParameters) throws UnsupportedEncodingException {
		Enumeration keyEnum = actionForm.getTransParameters().keys();
		Hashtable params = actionForm.getTransParameters();
		String urlParameters = "";
		// The first pair gets ? and each later pair gets &, e.g. {a=1, b=x y} gives ?a=1&b=x+y, in
		// whatever order the Hashtable enumerates its keys.
		String sign = "?";
		StringUtils stringUtils = new StringUtils();
		while (keyEnum.hasMoreElements()) {
			String key = keyEnum.nextElement().toString();
			String value = params.get(key).toString();
			value = URLEncoder.encode(value);
			urlParameters += sign + key + "=" + value;
			sign = "&";
		}
		// Extra parameters are appended without encoding, after & or after ? when no transport
		// parameter was written.
		if (additionalParameters != null) {
			urlParameters += sign + additionalParameters;
		}

		tabActionForm.setUrlParameters(urlParameters);
	}

	protected void handleUrlParametersSecond(ExecuteActionForm actionForm,
			Hashtable transParameters) {
		Enumeration keyEnum = transParameters.keys();
		Hashtable params = transParameters;
		String urlParameters = tabActionForm.getUrlParameters();
		String sign = "&";
		// With no existing string, the first appended pair opens the query with ?; values here are
		// appended without URL encoding.
		if (urlParameters == null || urlParameters.length() == 0) {
			sign = "?";
			urlParameters = "";
		}

		while (keyEnum.hasMoreElements()) {
			String key = keyEnum.nextElement().toString();
			String value = params.get(key).toString();

			urlParameters += sign + key + "=" + value;
			sign = "&";
		}
		tabActionForm.setUrlParameters(urlParameters);
	}

	// -getter/setter-----------------------------------------------------------
	@Override
	public ActionForm getActionForm() {
		return tabActionForm;
	}
}
