/*
 * Forwards to the configured Url with the request's transport parameters appended as a query
 * string, or, when no Url parameter is given, delegates to ExecuteAction with the
 * ParameterIdentifier parameter.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.TabLoaderActionForm;
import valdator.roiwebui.pagecontrol.actions.ExecuteAction;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ForwardController extends BaseController implements
		ControllerInterface {
	@Override
	public ActionForward execute(ExecuteActionForm actionForm,
			HttpServletRequest request, ActionMapping mapping) {
		try {
			tabActionForm = new TabLoaderActionForm();

			handleUrlParameters(actionForm, null);

			String url = (String) actionForm.getParameters().get("Url");

			if (url != null) {
				// Url /x.do with the transport parameter tab=2 becomes /x.do?tab=2; with no
				// transport parameters the Url is unchanged, because the built string is empty.
				url += tabActionForm.getUrlParameters();

				System.err.println("Forwarding to URL: " + url);
				ActionForward actionForward = new ActionForward(null, url,
						false, true);
				return actionForward;
			} else {
				ExecuteAction executeAction = new ExecuteAction();
				return executeAction.execute(mapping, actionForm, request,
						(String) actionForm.getParameters().get(
								"ParameterIdentifier"));
			}
		} catch (Exception e) {
			// Errors are logged and give a null forward.
			e.printStackTrace(System.err);
			return null;
		}
	}
}
