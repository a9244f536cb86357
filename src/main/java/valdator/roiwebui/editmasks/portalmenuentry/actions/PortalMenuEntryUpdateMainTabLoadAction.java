package valdator.roiwebui.editmasks.portalmenuentry.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryClientBean;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * This action checks the action class of the menu object and creates the
 * correct content (edit dialog) on this action.
 */
public class PortalMenuEntryUpdateMainTabLoadAction implements EditMaskLoadActionInterface
{

  /**
   * Loads the name and description for every entry. Extra fields are set only for the weblink and
   * search functions.
   */
  @Override
  public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
      throws Exception
  {
    ActionForward actionForward = null;
    EditMaskHelper editMaskHelper = new EditMaskHelper();

    editMaskHelper.handlePathInfos(sessionController, request, actionForm);
    Hashtable transParameters;

    if(actionForm.getObjectIds() != null) // object has been selected
    {
      // objectIds may be a comma-separated list; the first id is the object whose values are loaded.
      String objectId = actionForm.getObjectIds().split(",")[0].trim();
      GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));

      // Check Edit Access
      actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId, "valdator.roiwebui.editmask.folder.NoAccess");
      // If edit access is denied, the helper's forward is returned before any form field is set.
      if(actionForward != null)
        return actionForward;

      PortalMenuEntryClientBean portalBean = (PortalMenuEntryClientBean)(Object)globalObject;

      // Load the values from the object into the form
      String description = globalObject.getDescription();
      if(description == null)
        description = "";
      actionForm.setAttribute("description", description);
      actionForm.setAttribute("name", portalBean.getTextKey());

      portalBean.getParameterHash(); // Parameters
      transParameters = portalBean.getTransParameterHash(); // TransParameters

      // For 'weblink' and 'search' special edit fields are needed
      String identifier = (String)portalBean.getParameterHash().get("ParameterIdentifier");
      // Should always be true
      if(identifier != null)
      {
        // Identifiers other than weblink and search get no extra fields.
        if(identifier.equals("parameter.OpenWebLink"))
        {
          // Content for url-command
          actionForm.setAttribute("isWebLink", "true");
          // If the entry has no url trans parameter, the url attribute is null.
          actionForm.setAttribute("url", transParameters.get("url"));
        }
        else if(identifier.equals("parameter.search.OpenSearch"))
        {
          // Content for search-command
          actionForm.setAttribute("isSearch", "true");

          // The entry must have a query trans parameter; toString() on a missing one throws
          // NullPointerException.
          String query = transParameters.get("query").toString();
          // if query contains special characters they have to be replaced
          StringUtils stringUtils = new StringUtils();
          // Stored placeholder tokens are shown in the form as the real quote, backslash and
          // dollar characters.
          query = stringUtils.strReplace(query, "XXXhokoXXX", "\"");
          query = stringUtils.strReplace(query, "XXXbackslashXXX", "\\");
          query = stringUtils.strReplace(query, "XXXdollarXXX", "$");

          actionForm.setAttribute("query", query);
        }
      }
    }
    return null;
  }

  @Override
  public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
      throws Exception
  {
    return null;
  }
}
