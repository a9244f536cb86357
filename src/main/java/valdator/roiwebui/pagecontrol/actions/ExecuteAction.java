/*
 * Runs a configured program as a Struts action. The request-level execute first checks the session
 * timeout, then the four-argument execute looks up parameter settings by the form's parameter
 * identifier and merges them into the form. It then resolves a controller through the settings'
 * action name and delegates to it. The controller's form is published as a request attribute under
 * its simple class name.
 */
package valdator.roiwebui.pagecontrol.actions;

import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.beans.ActionControlBean;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.controller.ControllerInterface;
import valdator.roiwebui.pagecontrol.xmlcontroller.ActionControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action, mit der ein Programm ausgeführt wird
 */
public class ExecuteAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

    try {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      ActionForward actionForward = login.checkSessionTimeOut(mapping);

      // A null forward from the timeout check is the only case that goes on to run the program;
      // any other forward is returned unchanged.
      if (actionForward == null) {
        ExecuteActionForm actionForm = (ExecuteActionForm) form;
        String parameterIdentifier = actionForm.getParameterIdentifier();

        actionForward = execute(mapping, actionForm, request,
            parameterIdentifier);
      }

      return actionForward;
    } catch (Exception e) {
      // Every exception, including a form of another type, is printed and passed on to the
      // container as a ServletException.
      e.printStackTrace(System.err);
      throw new ServletException(e);
    }
  }

  /**
   * Execute with an ActionForm
   * 
   * @param mapping
   * @param actionForm
   * @param request
   * @param parameterIdentifier
   * @return ActionForward
   * @throws Exception
   */
  public ActionForward execute(ActionMapping mapping,
      ExecuteActionForm actionForm, HttpServletRequest request,
      String parameterIdentifier) throws Exception {

    // Both configurators are built from the request, so the lookups read whatever that request
    // provides.
    ParameterControllerConfigurator configurator = new ParameterControllerConfigurator(
        request);
    ParameterControlBean parameterControlBean = configurator
        .getParameterControlBean(parameterIdentifier);
    // An unknown identifier is reported through ExceptionUtils with the given message key and code
    // 9000.
    if (parameterControlBean == null) {
      ExceptionUtils
          .handleException(
              "The configuration for '" + parameterIdentifier + "' was not found in the ParameterController.xml",
              "valdator.roiwebui.remote.exception.NotFoundInControllerXml", 9000);

    } else {
      // Parameter Uebergeben
      actionForm.setParameters(parameterControlBean.getParameters());
      // Values from the configuration replace form entries with the same key; form entries with
      // other keys stay.
      actionForm.addTransParameters((parameterControlBean.getTransParameters()));
    }
    // ActionControlBean aus dem ActionController holen
    ActionControllerConfigurator aConfigurator = new ActionControllerConfigurator(
        request);
    ActionControlBean acb = aConfigurator.getActionControlBean(parameterControlBean.getAction());

    ControllerInterface ci = (ControllerInterface) acb.getControllerInstance();
    // The controller receives the form after the merge, so it sees the configured values.
    ActionForward actionForward =  ci.execute(actionForm, request, mapping);

    // ActionForm in Request bekannt machen
    ActionForm nextActionForm = ci.getActionForm();
    // The attribute is only set when none exists yet, so a form already stored under the same
    // simple name wins.
    if (request.getAttribute(getClassName(nextActionForm)) == null)
      request.setAttribute(getClassName(nextActionForm), nextActionForm);
    
    return actionForward;
  }

  /**
   * Liefert den Klassennamen ohne voll qualifizierten Paketnamen
   * 
   * @param o
   * @return String
   */
  private String getClassName(Object o) {
    String fullClassName = o.getClass().getName();

    // For "a.b.FooForm" the last dot is at index 3, so the result is "FooForm"; a name without a
    // dot gives index 0 and stays whole.
    return fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
  }
}
