/*
 * Prepares the form for a small popup mask and forwards to MiniMaskLoader.jsp, or to a message box
 * when object ids are missing or unknown. All transient parameters are first turned into a URL
 * query string on the form. Object ids come from the collect-list cache, then from the objectId or
 * objectIds transient parameter. When ObjectIdRequired is "true", every comma-separated id must
 * resolve as either a global or an internal object. The Action parameter and the optional window
 * settings are then copied onto the form, which getActionForm returns after execute.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.MiniMaskLoaderActionForm;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class OpenMiniMaskController implements ControllerInterface
{
  /**
   * Rebuilt on each execute call; handleUrlParameters writes into it, so it must be created first.
   */
  private MiniMaskLoaderActionForm miniMaskActionForm = null;

  public ActionForward execute(ExecuteActionForm actionForm, HttpServletRequest request,
      ActionMapping mapping)
  {
    try
    {
      miniMaskActionForm = new MiniMaskLoaderActionForm();
      miniMaskActionForm.setParameters(actionForm.getParameters());

      // Runs before the id checks, so the form carries the query string even when a message box is
      // shown instead.
      handleUrlParameters(actionForm, null);
      
      String objectId = null;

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

      // ObjectIdRequired must be present, because a missing value throws on toString and the
      // method returns null through the outer catch.
      if(actionForm.getParameters().get("ObjectIdRequired").toString().equals("true")
          && objectId == null)
      {
        // there is no objectId
        // show message
        String tabNumber = (String) actionForm.getTransParameters().get("portalTabNumber");
        MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
        actionForward = msgBoxHelper.showControllerMsgBox("valdator.roiwebui.NoObjectSelected",
            tabNumber);
      }
      else if(actionForm.getParameters().get("ObjectIdRequired").toString().equals("true")
          && objectId != null)
      {
        SessionController sessionController = (SessionController) WebSessionHelper
            .getSessionController(request);

        // check if objectId exists
        StringTokenizer st = new StringTokenizer(objectId, ",");
        // Each token is parsed as a number; a non-numeric token throws outside the inner try and
        // ends in a null forward.
        int len = st.countTokens();
        for(int i = 0; i < len; i++)
        {
          Long id = new Long(st.nextToken());
          try
          {
            sessionController.getGlobalObjectById(id);
          }
          catch(Exception e)
          {
            // An id counts as found if either lookup succeeds; the loop keeps going after a miss,
            // and the message forward stays set.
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

        String action = (String) actionForm.getParameters().get("Action");

        if(action != null)
        {
          String urlParameters = miniMaskActionForm.getUrlParameters();
          // Appends a dummy pair only when neither the action nor the query string has a "?", e.g.
          // action "x.do" with no transient parameters becomes "x.do?a=b", while with a query
          // string "?k=v" it is left as is.
          if(action.indexOf("?") == -1 && (urlParameters == null || (urlParameters.indexOf("?") == -1)))
          {
            // añadir una pregunta
            action = action + "?a=b";
          }

          miniMaskActionForm.setAction(action);
        }

        String tabNumber = (String) actionForm.getTransParameters().get("portalTabNumber");
        miniMaskActionForm.setTabNumber(tabNumber);

        miniMaskActionForm.setWindowDescription((String) actionForm.getParameters().get(
            "WindowDescription"));
        miniMaskActionForm.setWindowWidth((String) actionForm.getParameters().get("WindowWidth"));
        miniMaskActionForm.setWindowHeight((String) actionForm.getParameters().get("WindowHeight"));

        // Each of the four window options is copied only when present and non-empty; otherwise the
        // form keeps its own value.
        String closeButton = (String) actionForm.getParameters().get("WindowCloseButton");
        if(closeButton!=null && closeButton.length()>0)
        {
          miniMaskActionForm.setWindowCloseButton(closeButton);
        }
        
        String closeOnDocClick = (String) actionForm.getParameters().get("WindowCloseOnDocumentClick");
        if(closeOnDocClick!=null && closeOnDocClick.length()>0)
        {
          miniMaskActionForm.setWindowCloseOnDocumentClick(closeOnDocClick);
        }
        
        String loadLayer = (String) actionForm.getParameters().get("WindowLoadLayer");
        if(loadLayer!=null && loadLayer.length()>0)
        {
          miniMaskActionForm.setWindowLoadLayer(loadLayer);
        }

        String positon = (String) actionForm.getParameters().get("WindowPositon");
        if(positon!=null && positon.length()>0)
        {
          miniMaskActionForm.setWindowPositon(positon);
        }

        actionForward = new ActionForward(null, "/roiwebui_module/MiniMaskLoader.jsp", false, true);
      }
      return actionForward;
    }
    catch(Exception ex)
    {
      ex.printStackTrace(System.err);
    }
    return null;
  }

  /**
   * Joins every transient parameter as key=value, URL-encoding only the value, with "?" before the
   * first pair and "&" before the rest. For example, {a:"x y", b:"1"} gives "?a=x+y&b=1" or
   * "?b=1&a=x+y", since a Hashtable enumerates its keys in no fixed order. With no transient
   * parameters the result is "", and any additionalParameters are then prefixed with "?".
   */
  protected void handleUrlParameters(ExecuteActionForm actionForm, String additionalParameters) throws UnsupportedEncodingException
  {
    Enumeration transParamEnum = actionForm.getTransParameters().keys();

    // read all parameters and append them to the url parameters
    Hashtable params = actionForm.getTransParameters();

    String urlParameters = "";
    String sign = "?";
    while(transParamEnum.hasMoreElements())
    {
      String key = transParamEnum.nextElement().toString();
      String value = params.get(key).toString();
      
      // encode value, do not encode key
      value = URLEncoder.encode(value);
      
      urlParameters = urlParameters + sign + key + "=" + value;
      sign = "&";
    }
    if(additionalParameters!=null)
    {
      urlParameters = urlParameters + sign + additionalParameters;
    }

    miniMaskActionForm.setUrlParameters(urlParameters);
  }
  /*
   * (non-Javadoc)
   * 
   * @see valdator.roiwebui.pagecontrol.controller.ControllerInterface#getActionForm()
   */
  public ActionForm getActionForm()
  {
    return miniMaskActionForm;
  }

}
