/*
 * Resolves which tab page to open for an object and forwards to tabLoaderAction.do. The object id
 * is taken from the collect-list cache, then from the objectId or objectIds transient parameter,
 * and only its first comma-separated id is used. The object's class name, falling back to the
 * ClassName parameter, is paired with the Action parameter to look up a configured control bean.
 * That bean's url becomes the subpage, and its parameters fill the tab text and window settings of
 * the inherited tabActionForm.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.TabLoaderActionForm;
import valdator.roiwebui.pagecontrol.beans.ClassNameActionControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ClassNameActionControllerConfigurator;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class OpenMaskController extends BaseController implements ControllerInterface
{

  public ActionForward execute(ExecuteActionForm actionForm, HttpServletRequest request,
      ActionMapping mapping)
  {
    try
    {
      tabActionForm = new TabLoaderActionForm();
      TabLoaderActionForm tabLoaderForm = (TabLoaderActionForm) tabActionForm;
      // The request parameters are set first but are replaced by the control bean's parameters
      // once a bean is found.
      tabActionForm.setParameters(actionForm.getParameters());

      handleUrlParameters(actionForm, null);
      String className = (String) actionForm.getParameters().get("ClassName");
      String action = (String) actionForm.getParameters().get("Action");
      String objectId = null;

      // Same cache name and key form as the other open controllers; a missing entry leaves
      // objectId null.
      String collectItemsId = (String) actionForm.getTransParameters().get("collectItemsId");
      if(collectItemsId!=null)
      {
        GenericCache gc = GenericCache.getInstance("RoiWebUI.CollectListItemsCache",
            Integer.MAX_VALUE, 10000, 10 * 60 * 1000);
        objectId = (String)gc.get(""+collectItemsId+"_objectIds");
      }
              
      if(objectId==null)
      {
        objectId = (String) actionForm.getTransParameters().get("objectId");
        if(objectId == null) { objectId = (String) actionForm.getTransParameters().get("objectIds");}
      }
      
      ActionForward actionForward = null;
      // With no id at all, the mapping's showNoId forward is used; if the mapping yields null for
      // it, the code goes on with the ClassName parameter unchanged.
      if(objectId == null)
      {
        actionForward = mapping.findForward("showNoId");
      }
      
      if(actionForward == null)
      {
        if(objectId != null)
        {
          StringTokenizer st = new StringTokenizer(objectId, ",");
          // Only the first id counts, e.g. "12,40,7" becomes "12".
          objectId = st.nextToken().toString();
  
          try
          {
            // this is only to find out the class name
            System.err.println("Looking for Object with id: " + objectId);
            SessionController sessionController = (SessionController) WebSessionHelper
                .getSessionController(request);
            GlobalObjectClientBean object = sessionController
                .getGlobalObjectById(new Long(objectId));
            className = object.getClassName();
            System.err.println("Found, className: " + className);
          }
          catch(Exception e)
          {
            // When the id is not a number or the lookup fails, className keeps the value from the
            // ClassName parameter.
            System.err.println("Object with ID: " + objectId + " not found");
          }
        }
  
        System.err.println("Looking: " + className + ", " + action);
        ClassNameActionControllerConfigurator configurator = new ClassNameActionControllerConfigurator(
            request);
        // Tab and window values are read from this bean's parameters; a missing TabDescription,
        // WindowDescription, WindowWidth or WindowHeight throws, and the outer catch returns null.
        ClassNameActionControlBean controlBean = configurator.getClassNameActionControlBean(
            className, action);
        tabLoaderForm.setSubPage(controlBean.getUrl());
        tabActionForm.setTabText(controlBean.getParameters().get("TabDescription").toString());
        tabActionForm.setWindowDescription(controlBean.getParameters().get("WindowDescription")
            .toString());
        tabActionForm.setWindowWidth(controlBean.getParameters().get("WindowWidth").toString());
        tabActionForm.setWindowHeight(controlBean.getParameters().get("WindowHeight").toString());
        tabActionForm.setParameters(controlBean.getParameters());
        actionForward = new ActionForward(null, "/roiwebui_module/tabLoaderAction.do", false, true);
      }
      return actionForward;
    }
    catch(Exception ex)
    {
      ex.printStackTrace(System.err);
    }
    return null;
  }
}
