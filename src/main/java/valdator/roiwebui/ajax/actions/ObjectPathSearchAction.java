/*
 * Answers an AJAX autocomplete request by running an index search and listing each hit's display
 * name, with its folder path as the item value. The search string comes from the form's
 * searchOption template with the typed query put in its place.
 */
package valdator.roiwebui.ajax.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ajax.actionforms.ObjectPathSearchActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxtags.helpers.AjaxXmlBuilder;
import org.ajaxtags.servlets.BaseAjaxAction;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectPathSearchAction extends BaseAjaxAction
{
  public String getXmlContent(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    try
    {
      ActionForward af=null;

      RoiWebUILogin login=RoiWebUILogin.getInstance(request);
      if ((af=login.checkSessionTimeOut(mapping))!=null)
        return null;
      
      SessionController sessionController=login.getSessionController();      

      ObjectPathSearchActionForm actionForm=(ObjectPathSearchActionForm)form;

      String query = actionForm.getQuery();
      String searchOption = actionForm.getSearchOption();
      
      // A missing or empty query returns null without searching.
      if(query == null || query.equals(""))
        return null;

      Date timestamp1 = new Date();

      // Every $$QUERY$$ placeholder in the template is replaced by the typed text, so a template A
      // $$QUERY$$ B with query abc becomes A abc B; a null searchOption throws, and the catch
      // returns null.
      query = searchOption.replaceAll("\\$\\$QUERY\\$\\$", query);
      Vector vResult = sessionController.indexSearch(query, 15, false);
      
      // Generate response
      AjaxXmlBuilder builder = new AjaxXmlBuilder();

      if(vResult != null)
      {
        int len = vResult.size();
        for(int i = 0; i < len; i++)
        {
          // Each result element's string form is parsed as an object id, and that object is loaded
          // to read its display name and folder path.
          GlobalObjectClientBean go = sessionController.getGlobalObjectById(new Long(vResult.elementAt(i).toString()));
          String objectName = go.getDisplayName();
          String fullPath = go.getAnyFolderPath();

          builder.addItem(StringEscapeUtils.escapeXml(objectName),
            StringEscapeUtils.escapeXml(fullPath));
        }
      }

      Date timestamp2 = new Date();
      long timeDiff = timestamp2.getTime() - timestamp1.getTime();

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
