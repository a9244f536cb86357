/*
 * Prepares the upload manager page. It records on the form whether the request came over HTTPS,
 * and it stores the slash-prefixed path of the target folder. It then forwards to the
 * "showUploadManager" view. The folder is fetched through the session's controller, and its path
 * is resolved by PathHelper.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.UploadManagerActionForm;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UploadManagerLoadAction extends Action
{
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try
    {
      ActionForward af = null;
      
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      SessionController sessionController = login.getSessionController();

      UploadManagerActionForm actionForm = (UploadManagerActionForm) form;
      
      boolean isSSL = false;
      String url = request.getRequestURL().toString();
      if (url.toLowerCase().startsWith("https:"))
      {
        isSSL = true;
      }
      actionForm.setIsSSL(isSSL);
      
      GlobalObjectClientBean parent = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
      PathHelper pathHelper = new PathHelper();
      PathInfoBean pathInfoBean = pathHelper.getPath(parent, request);
      // The path stays empty when PathHelper finds no path info; otherwise it gets a leading
      // slash, so "a/b" becomes "/a/b".
      String path = "";
      if (pathInfoBean != null)
      {
        path = "/" + pathInfoBean.getPath();
      }
      
      actionForm.setPath(path);
      
      af = mapping.findForward("showUploadManager");
      return af;
    } catch (Exception e)
    {
      // Any failure, such as an unknown folder or a form of another type, is only printed, and the
      // method then returns null.
      e.printStackTrace(System.err);
    }
    return null;
  }
}
