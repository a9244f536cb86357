/*
 * Struts action that fills the user view mask form for one directory user and picks the page to
 * show. It checks the session timeout first, then, when a form is present, loads the user by the
 * form's object id through the session controller and copies its name, description, full name,
 * joined e-mail addresses, owner and last modifier names and both dates into the form. Any
 * exception is printed to standard error and null is returned.
 */
package valdator.roiwebui.viewmasks.userobject.actions;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.viewmasks.userobject.actionforms.UserObjectViewMaskActionForm;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class that loads the user object view mask.
 *
 */
public class UserObjectViewMaskLoadAction extends Action 
{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
  {
    try
    {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A non-null forward from the timeout check is kept and returned in place of the
      // "showUserMask" forward, and the form is still filled either way.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);
      UserObjectViewMaskActionForm actionForm = (UserObjectViewMaskActionForm) form;

      if(actionForm != null)
      {
        SessionController sessionController = login.getSessionController();
        DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean)sessionController.getGlobalObjectById(new Long(actionForm.getObjectId()));

        InfoUserProfileObjectClientBean infoUser = user.getInfoUserProfile();
        EmailUserProfileObjectClientBean[] emailUser = user.getEmailUserProfiles();

        actionForm.setName(user.getName());

        RoiWebUIHelper roiWebUIHelper;
        roiWebUIHelper = new RoiWebUIHelper();
        WebContext context = WebContext.getInstance(request);

        actionForm.setFullName(infoUser.getFullName());
        actionForm.setDescription(user.getDescription());
      
        // Addresses are joined with "; " and no trailing separator: profiles with "a@x" and "b@y"
        // give "a@x; b@y", while a null array gives an empty string.
        String emailAddresses = "";
        
        if (emailUser != null)
        {
          int len = emailUser.length;
          for (int i = 0; i < len; i++)
          {
            if(!emailAddresses.equals(""))
              emailAddresses += "; ";
          
            emailAddresses += emailUser[i].getEmailAddress();
          }
        }
        
        actionForm.setEmailAddress(emailAddresses);
      
        actionForm.setOwner(user.getOwner().getName());
        actionForm.setCreateDate(user.getCreateDate());
        actionForm.setLastModifier(user.getLastModifier().getName());
        actionForm.setLastModifyDate(user.getLastModifyDate());
      }

      // Falls back to the user mask page only when the timeout check gave no forward.
      if(actionForward == null)
      {
        actionForward = mapping.findForward("showUserMask");
      }
      
      return actionForward;
    }
    catch(Exception e)
    {
      e.printStackTrace(System.err);
    }

    return null;
  }
  
}
