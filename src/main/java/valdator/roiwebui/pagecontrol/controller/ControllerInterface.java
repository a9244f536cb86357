package valdator.roiwebui.pagecontrol.controller;

import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * A controller of the page control: ExecuteAction runs the controller the ActionController names
 * for a parameter identifier's action, then publishes the form the controller made (under its
 * simple class name) for the page it forwards to.
 */
public interface ControllerInterface
{
	/**
	 * Runs the action with the parameters of the call; returns where to go next.
	 */
	public ActionForward execute(ExecuteActionForm actionForm, HttpServletRequest request, ActionMapping mapping);

	/**
	 * The form the last execute made for the next page.
	 */
	public ActionForm getActionForm();
}
