/*
 * Splits the pathOrId transient parameter into a numeric id or a path plus a display name, then
 * fills a form with that and the remoteServer and showAs parameters and forwards to
 * OpenRemoteDocumentAction.jsp. Any failure shows the openremotedocument error key on the message
 * tab page instead.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.roiwebui.actionforms.MessageTabActionForm;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.OpenRemoteDocumentActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class OpenRemoteDocumentController implements ControllerInterface
{
  private OpenRemoteDocumentActionForm openDocumentActionForm = null;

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
      String remoteServer = (String)actionForm.getTransParameters().get("remoteServer");
      String pathOrId = (String)actionForm.getTransParameters().get("pathOrId");
      String showAs = (String)actionForm.getTransParameters().get("showAs");
      Long id = null;
      String nameOrId = null;
      
      // The text before the first "/" must be a number for id to be set; "123/report.pdf" gives id
      // 123, pathOrId "123" and nameOrId "report.pdf", and leading zeros drop, so "007" becomes
      // "7".
      try
      {
        String s = pathOrId;
        if(pathOrId.indexOf("/")!=-1)
        {
          s = pathOrId.substring(0, pathOrId.indexOf("/"));
          // Set before the parse, so it survives a failed parse and is then reworked below.
          nameOrId = pathOrId.substring(pathOrId.indexOf("/")+1);
        }
        id = new Long(s);
        pathOrId = ""+id;
      }
      catch(Exception e)
      {
      }

      if(id == null)
      {
        // For a path, the name is the part after the last "/", e.g. "/a/b/c.txt" gives "c.txt",
        // and text with no "/" is its own name. A null pathOrId throws here and reaches the outer
        // catch.
        if(pathOrId.lastIndexOf("/")!=-1)
        {
          nameOrId = pathOrId.substring(pathOrId.lastIndexOf("/")+1);
        }
        else if(nameOrId==null)
        {
          nameOrId = pathOrId;
        }
      }
      else
      {
        if(nameOrId==null)
        {
          nameOrId = ""+id;
        }
      }
      
      openDocumentActionForm = new OpenRemoteDocumentActionForm();
      openDocumentActionForm.setRemoteServer(remoteServer);
      openDocumentActionForm.setPathOrId(pathOrId);
      openDocumentActionForm.setNameOrId(nameOrId);
      openDocumentActionForm.setShowAs(showAs);
      
      ActionForward af = new ActionForward(null, "/roiwebui_module/OpenRemoteDocumentAction.jsp", false, true);
      return af;

    }
    catch(Exception ex)
    {
      ex.printStackTrace(System.err);
      // Errors produce the message tab forward rather than null.
      MessageTabActionForm mtaf = new MessageTabActionForm();
      mtaf.setMessageKey("valdator.roiwebui.openremotedocument.Error");
      
      request.setAttribute("MessageTabActionForm", mtaf);
      ActionForward af = new ActionForward(null, "/roiwebui_module/PrepareShowMessageTab.jsp", false, true);
      return af;
    }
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
