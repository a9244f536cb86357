/*
 * Answers an AJAX autocomplete request with an XML list of directory users whose user name, given
 * name or family name contains the typed text, limited to users who pass an access check on one
 * folder. It runs three attribute searches through the session controller and maps profile hits to
 * their owning users. It then merges all hits into one table without repeating an id and emits one
 * XML-escaped item per remaining user. Any exception is printed and produces a null response.
 */
package valdator.roiwebui.ajax.actions;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ajax.actionforms.DirectoryUserSearchActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxtags.helpers.AjaxXmlBuilder;
import org.ajaxtags.servlets.BaseAjaxAction;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DirectoryUserSearchAction extends BaseAjaxAction
{
  public String getXmlContent(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    try
    {
      ActionForward af=null;

      RoiWebUILogin login=RoiWebUILogin.getInstance(request);
      // An expired session yields null, so no XML is produced; the returned forward itself is not
      // used.
      if ((af=login.checkSessionTimeOut(mapping))!=null)
        return null;
      
      SessionController sessionController=login.getSessionController();      

      DirectoryUserSearchActionForm actionForm=(DirectoryUserSearchActionForm)form;
      
      String query = actionForm.getQuery();
      String folderId = actionForm.getFolderId();
      
      // An empty or missing query returns null before any backend search runs.
      if(query == null || query.equals(""))
        return null;

      Date timestamp1 = new Date();

      ClassObjectClientBean directoryUserClassObject = sessionController.getClassObject(
              DirectoryUserObjectClientBean.CLASS_NAME);
      ClassObjectClientBean infoUserProfileClassObject = sessionController.getClassObject(
              InfoUserProfileObjectClientBean.CLASS_NAME);
      
      // The term is wrapped in percent signs, so typing ann searches for %ann% in each of the
      // three attributes below.
      query = "%" + query + "%";
      
      // Start search
      SuperObjectClientBean[] userNameObjects = sessionController.getSuperObjectByAttribute(sessionController,
              GlobalObjectClientBean.NAME_ATTRIBUTE, query, true, directoryUserClassObject);

      SuperObjectClientBean[] givenNameObjects = sessionController.getSuperObjectByAttribute(sessionController,
              "GIVENNAME", query, true, infoUserProfileClassObject);
      
      SuperObjectClientBean[] familyNameObjects = sessionController.getSuperObjectByAttribute(sessionController,
              "FAMILYNAME", query, true, infoUserProfileClassObject);
         
      // Collect results
      Hashtable users = new Hashtable();
      
      if(userNameObjects != null)
      {
        int len = userNameObjects.length;
        for(int i = 0; i < len; i++)
        {
          DirectoryUserObjectClientBean ducob = (DirectoryUserObjectClientBean)userNameObjects[i];

          // The table maps each user bean to its id, and containsValue scans those ids, so a user
          // found by more than one search, or twice by one search, is kept only once.
          if(!users.containsValue(ducob.getId()))
            users.put(ducob, ducob.getId());
        }
      }

      if(givenNameObjects != null)
      {
        int len = givenNameObjects.length;
        for(int i = 0; i < len; i++)
        {
          // Profile hits are converted to their owning directory user, so all three result sets
          // share the same key type.
          DirectoryUserObjectClientBean ducob =
            ((InfoUserProfileObjectClientBean)(Object)givenNameObjects[i]).getDirectoryUserObject(sessionController);

          if(!users.containsValue(ducob.getId()))
            users.put(ducob, ducob.getId());
        }
      }

      if(familyNameObjects != null)
      {
        int len = familyNameObjects.length;
        for(int i = 0; i < len; i++)
        {
          DirectoryUserObjectClientBean ducob =
            ((InfoUserProfileObjectClientBean)(Object)familyNameObjects[i]).getDirectoryUserObject(sessionController);

          if(!users.containsValue(ducob.getId()))
            users.put(ducob, ducob.getId());
        }
      }
      
      // Generate response
      AjaxXmlBuilder builder = new AjaxXmlBuilder();

      Enumeration usersEnum = users.keys();
      if(usersEnum != null)
      {
        // The folder is loaded once for all users; a missing or non-numeric folderId makes new
        // Long throw, and the catch below turns that into a null response.
        FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.getGlobalObjectById(new Long(folderId));

        while(usersEnum.hasMoreElements())
        {
          DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean)usersEnum.nextElement();

          // Users for whom the folder's checkEffectiveAccess with 1L returns false are left out of
          // the list.
          if(folder.checkEffectiveAccess(user, 1L))
          {
            String userName = user.getName();
            String fullName = user.getInfoUserProfile().getFullName();

            // A full name made of a single space is treated as empty: user jdoe is labelled just
            // jdoe, while Jane Doe becomes Jane Doe (jdoe); the item value is always the bare user
            // name.
            if(fullName.equals(" "))
              fullName = userName;
            else
              fullName = fullName + " (" + userName + ")";

            builder.addItem(StringEscapeUtils.escapeXml(fullName),
              StringEscapeUtils.escapeXml(userName));
          }
        }
      }

      Date timestamp2 = new Date();
      long timeDiff = timestamp2.getTime() - timestamp1.getTime();

      // Elapsed milliseconds from before the searches to after the XML is built, printed to
      // standard output.
      System.out.println("###--- Search time: " + timeDiff);
      
      return builder.toString();
    }
    catch(Exception e)
    {
      e.printStackTrace(System.err);
      return null;
    }
  }
}
