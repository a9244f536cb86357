/*
 * Saves edits to an existing portal menu entry through PortalMenuEntrySessionFacade, always by
 * update. Text key and description come from the form. For web-link and search entries, the
 * matching trans parameter value is also replaced, located by its position in the stored name
 * array. The updated object goes into the edit-mask context as modifiedObject, and a
 * CloseTabInfoBean goes into the request.
 */
package valdator.roiwebui.editmasks.portalmenuentry.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryClientBean;
import valdator.roiwebui.sessionfacade.beans.PortalMenuEntrySessionFacade;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PortalMenuEntryUpdateMainTabSaveAction implements EditMaskSaveActionInterface
{

  @Override
  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
      throws Exception
  {
    ActionForward actionForward = null;
    PortalMenuEntrySessionFacade menuSessionFacade = new PortalMenuEntrySessionFacade(sessionController);
    menuSessionFacade.setWithTransaction(true);
    // There is no create branch here; the save always ends in update.
    boolean create = false;
    PortalMenuEntryClientBean menuEntry = null;

    if(actionForm.getObjectIds() != null)
    {
      // The first id in the comma list binds the facade and supplies the stored entry whose
      // parameters are read below.
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      String objectId = st.nextElement().toString();
      menuSessionFacade.setGlobalObject(new Long(objectId));
      menuEntry = (PortalMenuEntryClientBean)(Object)sessionController.getGlobalObjectById(new Long(objectId));
    }

    menuSessionFacade.setAttribute("TEXTKEY", actionForm.getAttribute("name"));
    menuSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));
    // The stored ParameterIdentifier decides which trans value is rewritten; for any other
    // identifier, only text key and description change.
    String identifier = (String)menuEntry.getParameterHash().get("ParameterIdentifier");
    // Should always be true
    if(identifier != null)
    {
      if(identifier.equals("parameter.OpenWebLink"))
      {
        // Content for url-command
        // Get parameterNames
        String transParameterNames[] = menuEntry.getTransParameterNames();
        if(transParameterNames != null)
        {
          // Find "url"-parameter
          int len = transParameterNames.length;
          // Name and value arrays are parallel; for names {"folderId","url"}, the url value sits
          // at index 1.
          for(int i = 0; i < len; i++)
          {
            if(transParameterNames[i].equals("url"))
            {
              // Get TransParameterValues (url, query, ...)
              String transParameterValues[] = menuEntry.getTransParameterValues();
              // Only slot i is replaced and the other values are kept; if no "url" name exists,
              // TRANSPARAMETERVALUES is never set and the stored values stay.
              transParameterValues[i] = (String)actionForm.getAttribute("url");
              //Update value in MenuEntryObject
              menuSessionFacade.setAttribute("TRANSPARAMETERVALUES", transParameterValues);
              // Stops at the first matching name, so a duplicate name would not be updated.
              break;
            }
          }
        }
      }
      else if(identifier.equals("parameter.search.OpenSearch"))
      {
        // Content for search-command
        // Get parameterNames
        String transParameterNames[] = menuEntry.getTransParameterNames();
        if(transParameterNames != null)
        {
          // Find "query"-parameter
          int len = transParameterNames.length;
          for(int i = 0; i < len; i++)
          {
            if(transParameterNames[i].equals("query"))
            {
              // Get TransParameterValues (url, query, ...)
              String transParameterValues[] = menuEntry.getTransParameterValues();
              transParameterValues[i] = (String)actionForm.getAttribute("query");
              // if query contains special characters they have to be replaced 
              StringUtils stringUtils = new StringUtils();
              // Reverses the decoding done when the entry is loaded, for example say "hi" becomes
              // sayXXXhokoXXXhiXXXhokoXXX; the markers contain none of the three characters, so
              // later replacements leave earlier ones intact.
              transParameterValues[i] = stringUtils.strReplace(transParameterValues[i], "\"","XXXhokoXXX");
              transParameterValues[i] = stringUtils.strReplace(transParameterValues[i], "\\","XXXbackslashXXX");
              transParameterValues[i] = stringUtils.strReplace(transParameterValues[i], "$","XXXdollarXXX");
              //Update value in MenuEntryObject
              menuSessionFacade.setAttribute("TRANSPARAMETERVALUES", transParameterValues);
              break;
            }
          }
        }
      }
    }

    GlobalObjectClientBean modifiedObject = null;
    // Applies every attribute set on the facade to the bound entry in one transaction.
    modifiedObject = menuSessionFacade.update();
    editMaskContext.setAttribute("modifiedObject", modifiedObject);

    // Carries this tab's number, the portal tab number and a refresh flag back to the response.
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);
    request.setAttribute("CloseTabInfoBean", closeTabInfo);
    return null;
  }

  @Override
  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
      throws Exception
  {
    // Nothing is done after saving.
    return null;
  }
}
