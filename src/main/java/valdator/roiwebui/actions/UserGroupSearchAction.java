/*
 * Runs a name search over directory objects and passes the matches to the "showResult" view. After
 * the session timeout check passes, it asks the session controller for objects whose name
 * attribute matches the form's query. Each hit becomes a UserGroupSearchItem, and its display name
 * is wrapped in a localized user or group label. The items are sorted case-insensitively by that
 * label and stored on the form. If the session has timed out, the forward from the timeout check
 * is returned unchanged.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.UserGroupSearchActionForm;
import valdator.roiwebui.actionforms.UserGroupSearchItem;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserGroupSearchAction extends Action
{
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try
    {
      ActionForward af = null;
      
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A non-null forward here means the session has expired; it is returned as is and no search
      // runs.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);
      if (actionForward == null)
      {
        SessionController sessionController = login.getSessionController();
  
        UserGroupSearchActionForm actionForm = (UserGroupSearchActionForm) form;
  
        ClassObjectClientBean classObject = sessionController.getClassObject(DirectoryObjectClientBean.CLASS_NAME);
        // The search is limited to the directory class object looked up just above; a null array
        // leaves the result list empty.
        SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm.getQuery(), true, classObject);
        ArrayList result = new ArrayList();
        if (socb != null)
        {
          int len = socb.length;
          for (int i = 0; i < len; i++)
          {
            GlobalObjectClientBean clientBean = (GlobalObjectClientBean) socb[i];
            UserGroupSearchItem searchItem = new UserGroupSearchItem();
            searchItem.setId(clientBean.getId());
            // Groups are told apart from users only by being DirectoryGroupObjectClientBean
            // instances.
            searchItem.setIsGroup(clientBean instanceof DirectoryGroupObjectClientBean);
            
            WebResourcesProperties wrp = WebResourcesProperties.getInstance();
            String name = clientBean.getName();
            // The raw name is passed into the resource text for the item kind. The shown name is
            // therefore the localized label with the name filled in, and the sort below works on
            // that label rather than on the bare name.
            if (searchItem.getIsGroup())
            {
              name = wrp.getText(WebContext.getInstance(request).getLocale(), "valdator.roiwebui.editmask.usergroupselect.IsGroup", name);
            } else
            {
              name = wrp.getText(WebContext.getInstance(request).getLocale(), "valdator.roiwebui.editmask.usergroupselect.IsUser", name);
            }
            searchItem.setName(name);
            result.add(searchItem);
          }
        }
        if (result != null && result.size() > 0)
        {
          ResultSortComparator comp = new ResultSortComparator();
          Collections.sort(result, comp);
        }
        // The list is set even when it is empty, so the view always receives a list.
        actionForm.setResult(result);
  
        actionForward = mapping.findForward("showResult");
      }
      return actionForward;
    } catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
    // This is reached only after an exception was printed, and Struts then gets no forward.
    return null;
  }

  /**
   * Orders UserGroupSearchItem values by display name, comparing upper-cased copies so that
   * "alice" and "Alice" tie.
   */
  private class ResultSortComparator implements Comparator
  {
    public ResultSortComparator()
    {
    }

    @Override
    public int compare(Object o1, Object o2)
    {
      int iRet = 0;
      try
      {
        UserGroupSearchItem si1 = (UserGroupSearchItem) o1;
        UserGroupSearchItem si2 = (UserGroupSearchItem) o2;
        // Any failure here, such as a null name, is printed and the pair counts as equal (0), so
        // the sort carries on.
        iRet = si1.getName().toUpperCase().compareTo(si2.getName().toUpperCase());
      } catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
      return iRet;
    }
  }  
}
