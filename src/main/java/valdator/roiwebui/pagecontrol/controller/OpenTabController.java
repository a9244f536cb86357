/*
 * Prepares the inherited tabActionForm for a tab and forwards to tabLoaderAction.do when an Action
 * parameter is given, or to urlTabLoaderAction.do for a Url parameter. Object ids come from the
 * collect-list cache, then from objectIds, then from objectId. When ObjectIdRequired is "true",
 * each id is checked as a global or internal object, and a message box forward replaces the tab
 * when no id is given or one is unknown. The first resolvable global object's path is appended to
 * the window description, and tab text, quick actions, folder id and window size are copied from
 * the parameters.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.TabLoaderActionForm;
import valdator.webcomponents.common.WebSessionHelper;

import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class OpenTabController extends BaseController implements ControllerInterface
{

  public ActionForward execute(ExecuteActionForm actionForm, HttpServletRequest request,
      ActionMapping mapping)
  {
    try
    {
      tabActionForm = new TabLoaderActionForm();
      TabLoaderActionForm tabLoaderForm = (TabLoaderActionForm) tabActionForm;
      tabActionForm.setParameters(actionForm.getParameters());
      tabLoaderForm.setParameters(actionForm.getParameters());

      ActionForward actionForward = null;
      String objectIds = null;
      String fullPath = null;
      String collectItemsId = (String) actionForm.getTransParameters().get("collectItemsId");
      // Same cache name and key form as the other open controllers.
      if(collectItemsId!=null)
      {
        GenericCache gc = GenericCache.getInstance("RoiWebUI.CollectListItemsCache",
            Integer.MAX_VALUE, 10000, 10 * 60 * 1000);
        objectIds = (String)gc.get(""+collectItemsId+"_objectIds");
      }
      // Unlike the other open controllers, objectIds is tried before objectId.
      if(objectIds==null)
      {
        if(actionForm.getTransParameters().get("objectIds")!=null)
        {
          objectIds = actionForm.getTransParameters().get("objectIds").toString();
        }
        else if(actionForm.getTransParameters().get("objectId")!=null)
        {
          objectIds = actionForm.getTransParameters().get("objectId").toString();
        }
      }

      // A missing ObjectIdRequired throws on toString, and the outer catch returns null.
      if(actionForm.getParameters().get("ObjectIdRequired").toString().equals("true")
          && objectIds == null)
      {
        // there is no objectId
        // show message
        String tabNumber = (String) actionForm.getTransParameters().get("portalTabNumber");
        MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
        actionForward = msgBoxHelper.showControllerMsgBox("valdator.roiwebui.NoObjectSelected",
            tabNumber);
      }
      else if(actionForm.getParameters().get("ObjectIdRequired").toString().equals("true")
          && objectIds != null)
      {
        SessionController sessionController = (SessionController) WebSessionHelper
            .getSessionController(request);

        // check if the objectIds exist
        StringTokenizer st = new StringTokenizer(objectIds, ",");
        int len = st.countTokens();
        for(int i = 0; i < len; i++)
        {
          // A non-numeric id throws outside the inner try and ends in a null forward.
          Long id = new Long(st.nextToken());
          try
          {
            GlobalObjectClientBean actObject = sessionController.getGlobalObjectById(id);
            // Only the first global object whose path lookup succeeds supplies fullPath; path
            // errors are ignored so the tab still opens without it.
            if(fullPath==null && actObject!=null)
            {
              try
              {
                PathHelper pathHelper = new PathHelper();
                PathInfoBean pathInfoBean = pathHelper.getPath(actObject.getMainObject(), request);
                fullPath = pathInfoBean.getPath();
              }
              catch (Exception e)
              {
                ;//ok
              }
            }
          }
          catch(Exception e)
          {
            // An id that is not a global object still passes if it is an internal object;
            // otherwise the not-found message box forward is set and the tab is skipped.
            try
            {
              sessionController.getInternalObjectById(id);
            }
            catch(Exception e2)
            {
              String tabNumber = (String) actionForm.getTransParameters().get("portalTabNumber");
              MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
              actionForward = msgBoxHelper.showControllerMsgBox("valdator.roiwebui.NoObjectFound",
                  tabNumber);
            }
          }
        }
      }

      if(actionForward == null)
      {
        // TabDescription and WindowDescription must be present, or toString throws and null is
        // returned.
        tabActionForm.setTabText(actionForm.getParameters().get("TabDescription").toString());
        
        String tabDesc = actionForm.getParameters().get("WindowDescription").toString(); 
        if(fullPath!=null)
        {
          // For example, description "Doc" and path "/a b" give "Doc||%2Fa+b".
          tabDesc += "||"+URLEncoder.encode(fullPath);
        }
        tabActionForm.setWindowDescription(tabDesc);
        
        String quickActionSet = "";
        try
        {
          quickActionSet = actionForm.getParameters().get("QuickActionSet").toString();
        }
        catch(Exception e)
        {
        }
        tabActionForm.setQuickActionSet(quickActionSet);

        tabActionForm.setObjectIds(objectIds);

        if(actionForm.getTransParameters().containsKey("folderId"))
        {
          // set folder id
          tabActionForm.setFolderId((String) actionForm.getTransParameters().get("folderId"));
        }

        // A given WindowWidth requires a numeric WindowHeight: the parse turns "0300" into "300",
        // and a non-number ends in the outer catch. Without WindowWidth, both sides default to
        // "500".
        if(actionForm.getParameters().get("WindowWidth") != null)
        {
          tabActionForm.setWindowWidth(actionForm.getParameters().get("WindowWidth").toString());
          int h = Integer.parseInt(actionForm.getParameters().get("WindowHeight").toString());
          tabActionForm.setWindowHeight("" + h);
        }
        else
        {
          tabActionForm.setWindowWidth("500");
          tabActionForm.setWindowHeight("500");
        }

        // Called before getUrlParameters is read below, which decides whether a "?a=b" pair is
        // needed on the action.
        handleUrlParameters(actionForm, null);

        String action = (String) actionForm.getParameters().get("Action");
        String url = (String) actionForm.getParameters().get("Url");
        if(action != null)
        {
          String urlParameters = tabLoaderForm.getUrlParameters();
          // Adds the dummy pair only when neither the action nor the query string already has a
          // "?".
          if(action.indexOf("?") == -1 && (urlParameters == null || (urlParameters.indexOf("?") == -1)))
          {
            // añadir una pregunta
            action = action + "?a=b";
          }

          tabLoaderForm.setSubPage(action);
  
          actionForward = new ActionForward(null, "/roiwebui_module/tabLoaderAction.do", false,
              true);
        }
        else if(url != null)
        {
          tabLoaderForm.setSubPage(url);
          actionForward = new ActionForward(null, "/roiwebui_module/urlTabLoaderAction.do", false,
          true);
        }

      }
      // Null here when the id checks pass but neither Action nor Url is set.
      return actionForward;
    }
    catch(Exception ex)
    {
      ex.printStackTrace(System.err);
    }
    return null;
  }

}
