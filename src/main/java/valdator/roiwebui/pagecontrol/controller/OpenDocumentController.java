/*
 * Builds the form for the document-opening page from the request's parameters and forwards to
 * OpenDocumentAction.jsp. The object ids come from a collect-list cache entry when a
 * collectItemsId is given, and otherwise from the objectIds transient parameter. The first id is
 * resolved through the session controller to fill the document name and an encoded full path. The
 * PDFView and UseViewFrame flags are switched on from the parameters. The form is kept in a field,
 * so getActionForm returns the form built by the latest execute call, and null before any call.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.OpenDocumentActionForm;
import valdator.webcomponents.common.WebSessionHelper;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class OpenDocumentController implements ControllerInterface
{
  /**
   * Replaced on every execute call and stays null until the first one.
   */
  private OpenDocumentActionForm openDocumentActionForm = null;

  /**
   * (non-Javadoc)
   * 
   * @see valdator.roiwebui.pagecontrol.controller.ControllerInterface#execute(valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm,
   *      javax.servlet.http.HttpServletRequest,
   *      org.apache.struts.action.ActionMapping)
   */
  public ActionForward execute(ExecuteActionForm actionForm, HttpServletRequest request,
      ActionMapping mapping)
  {
    try
    {
      String objectId = null;

      String collectItemsId = (String) actionForm.getTransParameters().get("collectItemsId");
      if(collectItemsId!=null)
      {
        // The other open controllers read this same named cache with the same key form, so they
        // resolve a collect id to the same ids.
        GenericCache gc = GenericCache.getInstance("RoiWebUI.CollectListItemsCache",
            Integer.MAX_VALUE, 10000, 10 * 60 * 1000);
        // The key is the collect id plus "_objectIds", e.g. "17_objectIds"; a missing entry yields
        // null, and the code falls back to the objectIds parameter below.
        objectId = (String)gc.get(""+collectItemsId+"_objectIds");
      }
      
      if(objectId==null)
      {
        objectId = (String) actionForm.getTransParameters().get("objectIds");
      }
      String url = (String) actionForm.getTransParameters().get("url");

      openDocumentActionForm = new OpenDocumentActionForm();
      openDocumentActionForm.setObjectId(objectId);
      openDocumentActionForm.setUrl(url);
      // Stays empty when QuickActionSet is absent: get returns null, toString throws, and the
      // empty catch keeps "".
      String quickActionSet = "";
      try
      {
        quickActionSet = actionForm.getParameters().get("QuickActionSet").toString();
      }
      catch(Exception e)
      {
      }
      openDocumentActionForm.setQuickActionSet(quickActionSet);
      // The same raw, possibly comma-separated string fills both objectId and objectIds.
      openDocumentActionForm.setObjectIds(objectId);

      if(actionForm.getTransParameters().containsKey("folderId"))
      {
        // set folder id
        openDocumentActionForm.setFolderId((String) actionForm.getTransParameters().get("folderId"));
      }

      SessionController sessionController = (SessionController) WebSessionHelper
          .getSessionController(request);

      // Reset to empty so the page gets "" whenever no object id is present or no path can be
      // found.
      openDocumentActionForm.setFullPath("");
      if(objectId != null)
      {
        // The first id of a comma-separated list is looked up for the name and path. Non-numeric
        // text throws, and the outer catch returns a null forward.
        GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(
            objectId.split(",")[0].trim()));

        //	 set name	
        openDocumentActionForm.setName(globalObject.getName());

        // A failing path lookup is only logged, so the name and the rest of the form are still
        // used.
        try
        {
          PathHelper pathHelper = new PathHelper();
          PathInfoBean pathInfoBean = pathHelper.getPath(globalObject.getMainObject(), request);
          if(pathInfoBean != null)
          {
            String fullPath = pathInfoBean.getPath();
            if(fullPath != null)
            {
              // The marker "||" is followed by the URL-encoded path, e.g. "/docs/a b" becomes
              // "||%2Fdocs%2Fa+b".
              openDocumentActionForm.setFullPath("||" + URLEncoder.encode(fullPath));
            }
          }
        }
        catch(Exception e)
        {
          e.printStackTrace(System.err);
        }
      }

      // Either the parameters or the transient parameters can turn PDF view on with a
      // case-insensitive "true"; once set, neither source can turn it off.
      if(actionForm.getParameters().get("PDFView") != null
          && actionForm.getParameters().get("PDFView").toString().equalsIgnoreCase("true"))
      {
        openDocumentActionForm.setViewAsPdf(true);
      }
      if(actionForm.getParameters().get("UseViewFrame") != null
          && actionForm.getParameters().get("UseViewFrame").toString().equalsIgnoreCase("true"))
      {
        openDocumentActionForm.setUseViewFrame(true);
      }
      
      // transParameters also
      if(actionForm.getTransParameters().get("PDFView") != null && 
          actionForm.getTransParameters().get("PDFView").toString().equalsIgnoreCase("true"))
      {
        openDocumentActionForm.setViewAsPdf(true);
      }
      
      // Only reached when nothing above threw; any exception is logged by the outer catch and the
      // method returns null instead of a forward.
      ActionForward af = new ActionForward(null, "/roiwebui_module/OpenDocumentAction.jsp", false,
          true);
      return af;

    }
    catch(Exception ex)
    {
      ex.printStackTrace(System.err);
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see valdator.roiwebui.pagecontrol.controller.ControllerInterface#getActionForm()
   */
  public ActionForm getActionForm()
  {
    return openDocumentActionForm;
  }

}
