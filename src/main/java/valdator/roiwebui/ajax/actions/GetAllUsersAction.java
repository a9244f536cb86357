/*
 * Writes a JSON list of directory users straight to the HTTP response, listing either every user
 * or the user members of a named group. When an object id is given, each entry also records
 * whether that object passes an access check for the user.
 */
package valdator.roiwebui.ajax.actions;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ajax.actionforms.GetAllUsersActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GetAllUsersAction extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    try
    {
      RoiWebUILogin login=RoiWebUILogin.getInstance(request);
      ActionForward actionForward=login.checkSessionTimeOut(mapping);
      if (actionForward!=null)
      {
        return null;
      }
      
      SessionController sessionController = login.getSessionController();

      GetAllUsersActionForm actionForm = (GetAllUsersActionForm)form;

      String objectId = actionForm.getObjectId();
      GlobalObjectClientBean obj=null;
              
      // A bad or unknown objectId is only logged; obj stays null, and the objectVisible field is
      // then omitted for every user.
      if(objectId != null)
      {
        try
        {
          obj = sessionController.getGlobalObjectById(new Long(objectId));
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      
      String groupName = actionForm.getGroupName();
      DirectoryObjectClientBean[] users;
      // A non-empty groupName lists that group's user members; otherwise every directory user is
      // listed.
      if(groupName != null && groupName.length() > 0)
      {
        DirectoryGroupObjectClientBean group = sessionController.getGroupByName(groupName);
        users = group.getAllUserMembers();
      }
      else
        users= sessionController.getAllDirectoryUsers();

      JSONArray jsonUsers = new JSONArray();
      for (int i=0; i<users.length; i++)
      {
        // Entries that are not directory users are skipped, so only users appear in the output.
        if (users[i] instanceof DirectoryUserObjectClientBean)
        {
          DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean)users[i];
          JSONObject jsonUser = new JSONObject();
          jsonUser.put("name",user.getName());
          jsonUser.put("fullName", user.getInfoUserProfile().getFullName());
          if (obj!=null)
          {
            // The visibility flag is the string true or false, not a JSON boolean, taken from
            // checkEffectiveAccess with 1L.
            if (obj.checkEffectiveAccess(user, 1L))
              jsonUser.put("objectVisible", "true");
            else
              jsonUser.put("objectVisible", "false");
          }  
          jsonUsers.add(jsonUser);
        }
      }

      JSONObject jsonResponse = new JSONObject();
      // The body has the form {"users":[{"name":...,"fullName":...,"objectVisible":...}]} and is
      // written as UTF-8 bytes.
      jsonResponse.put("users", jsonUsers);
      
      response.addHeader("Content-type", "application/json; charset=UTF-8");
      response.getOutputStream().write(jsonResponse.toString().getBytes("UTF-8"));

      // actionForward is always null here, because a non-null value already returned above, so
      // Struts does not forward after the JSON has been written.
      return actionForward;
    }
    catch(Exception e)
    {
      e.printStackTrace(System.err);
      return null;
    }
  }
}
