/*
 * Builds and stores a new custom portal menu entry from the edit-mask form, first creating a new
 * main portal menu folder for it when the form asks for one. preSaveTabValues picks the
 * destination folder and sets name, text key, action and four parallel parameter arrays chosen by
 * the form's menuFunction. It then creates the entry through PortalMenuEntrySessionFacade and
 * gives it an id-based parameter identifier. Finally it flags the session's PortalMenuActionForm
 * as updated and leaves a CloseTabInfoBean in the request. generateNewDestFolder is reached only
 * when destFolder is "-1".
 */
package valdator.roiwebui.editmasks.portalmenuentry.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.ejb.client.beans.MenuEntryClientBean;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;
import valdator.roiwebui.portal.actionforms.PortalMenuActionForm;
import valdator.roiwebui.sessionfacade.beans.PortalMenuEntryMainSessionFacade;
import valdator.roiwebui.sessionfacade.beans.PortalMenuEntrySessionFacade;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PortalMenuEntryMainTabSaveAction implements EditMaskSaveActionInterface
{

  /**
   * Always returns null; the result is passed on through the editMaskContext attribute
   * modifiedObject and the request attribute CloseTabInfoBean.
   */
  @Override
  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;

    PortalMenuEntrySessionFacade pmesf = new PortalMenuEntrySessionFacade(sessionController);
    pmesf.setWithTransaction(true);
    pmesf.setNameWithId(true);
    // The destFolder attribute must be present, since toString is called on it; "-1" means create
    // a new folder, and any other value is read as a numeric folder id.
    if(actionForm.getAttribute("destFolder").toString().equals("-1"))
    {
      // Create a new context in /Home/<user>/MyAdmin/<bookmarks>-folder to save
      // the menu entry.
      FolderObjectClientBean newDestFolder = generateNewDestFolder(sessionController, (String)actionForm.getAttribute("newDestFolder"), request);

      pmesf.setDestinationFolder(newDestFolder);
    }
    else
    {
      // For example, "1234" becomes folder id 1234; a non-numeric value makes new Long throw
      // NumberFormatException.
      pmesf.setDestinationFolder(new Long((String)actionForm.getAttribute("destFolder")));
    }

    pmesf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, (String)actionForm.getAttribute("name") + "_$$ID$$");
    // This identifier is provisional: once create has assigned an id, it is replaced by one
    // carrying that id.
    pmesf.setAttribute("PARAMETERIDENTIFIER", "parameter.custom." + (String)actionForm.getAttribute("name"));

    pmesf.setAttribute("ACTION", "ForwardAction");
    pmesf.setAttribute("TEXTKEY", (String)actionForm.getAttribute("name"));

    String parameterNames[] = null;
    String parameterValues[] = null;
    String transParameterNames[] = null;
    String transParameterValues[] = null;

    String customAction = (String)actionForm.getAttribute("customAction");
    String customIcon = (String)actionForm.getAttribute("customIcon"); 

    // Each branch fills ParameterIdentifier and IconImage, plus trans parameter names and values
    // that pair up by position, so both arrays in a pair must keep the same length and order.
    if(actionForm.getAttribute("menuFunction").toString().equals("parameter.OpenList"))
    {
      parameterNames = new String[] { "ParameterIdentifier", "IconImage" };
      parameterValues = new String[] { "parameter.OpenList", "jump_to_folder.gif" };
      // The open-list function carries the current folder and the start folder as trans
      // parameters.
      transParameterNames = new String[]
      { "folderId", "startFolderId" };
      transParameterValues = new String[]
      { actionForm.getFolderId(), (String)actionForm.getAttribute("startFolderId") };
    }
    else if(actionForm.getAttribute("menuFunction").toString().equals("parameter.OpenWebLink"))
    {
      parameterNames = new String[] { "ParameterIdentifier", "IconImage" };
      parameterValues = new String[] { "parameter.OpenWebLink", "jump_to_link.gif" };
      transParameterNames = new String[]
      { "url" };
      transParameterValues = new String[]
      { (String)actionForm.getAttribute("link") };
    }
    else if(actionForm.getAttribute("menuFunction").toString().equals("parameter.search.OpenSearch"))
    {
      parameterNames = new String[] { "ParameterIdentifier", "IconImage" };
      parameterValues = new String[] { "parameter.search.OpenSearch", "jump_to_search.gif" };
      transParameterNames = new String[]
      { "query" };

      String query = (String)actionForm.getAttribute("query");
      // if query contains special characters they have to be replaced 
      StringUtils stringUtils = new StringUtils();
      // The form sends special characters as markers, which become a double quote, a backslash and
      // a dollar sign before storing; for example, "XXXdollarXXX5" becomes "$5".
      query = stringUtils.strReplace(query, "XXXhokoXXX", "\"");
      query = stringUtils.strReplace(query, "XXXbackslashXXX", "\\");
      query = stringUtils.strReplace(query, "XXXdollarXXX", "$");
      transParameterValues = new String[] { query };
    }
    else if(customAction != null && actionForm.getAttribute("menuFunction").toString().equals(customAction))
    {
      if(customIcon == null)
        customIcon = "jump_to_folder.gif";

      parameterNames = new String[] { "ParameterIdentifier", "IconImage" };
      parameterValues = new String[] { customAction, customIcon };
      transParameterNames = new String[]
      { "additionalIconValue" };
      String val = (String) actionForm.getAttribute("additionalIconValue");
      transParameterValues = new String[]
      { val };
    }
    else
    {
      // Get the standard values
      parameterNames = new String[] { "ParameterIdentifier", "IconImage" };
      String menuFunction = actionForm.getAttribute("menuFunction").toString();
      // Default icon is pulldown_icon.gif; class.Open gets the document icon, and AddNoteObject is
      // stored under its myicon identifier with the default icon.
      String iconImage = "pulldown_icon.gif";
      if(menuFunction.equals("parameter.class.Open"))
        iconImage = "jump_to_document.gif";
      else if(menuFunction.equals("parameter.AddNoteObject"))
        menuFunction = "parameter.myicon.AddNoteObject";

      parameterValues = new String[] { menuFunction, iconImage };
      transParameterNames = new String[1];
      transParameterValues = new String[1];

      // With selected objects the arrays hold three slots (folderId, objectIds, objectId),
      // otherwise one slot for folderId only.
      if(actionForm.getObjectIds() != null)
      {
        // Room for the selected object ids
        transParameterNames = new String[3];
        transParameterValues = new String[3];
      }

      transParameterNames[0] = "folderId";
      transParameterValues[0] = actionForm.getFolderId();

      if(actionForm.getObjectIds() != null)
      {
        transParameterNames[1] = "objectIds";
        transParameterNames[2] = "objectId";
        transParameterValues[1] = actionForm.getObjectIds();
        // Both objectIds and objectId receive the same comma list string taken from the form.
        transParameterValues[2] = actionForm.getObjectIds();
      }
    }

    pmesf.setAttribute("PARAMETERNAMES", parameterNames);
    pmesf.setAttribute("PARAMETERVALUES", parameterValues);
    pmesf.setAttribute("TRANSPARAMETERNAMES", transParameterNames);
    pmesf.setAttribute("TRANSPARAMETERVALUES", transParameterValues);

    MenuEntryClientBean menuObject;
    // create must run before the next steps, because getId is only meaningful on the stored
    // object.
    menuObject = (MenuEntryClientBean)(Object)pmesf.create();
    editMaskContext.setAttribute("modifiedObject", menuObject);
    // Rename parameter identifier with id postfix
    menuObject.setParameterIdentifier("parameter.custom." + (String)actionForm.getAttribute("name") + "_" + menuObject.getId());

    /*
     * Mark the portal menu in the session as updated
     */

    PortalMenuActionForm pmaf = (PortalMenuActionForm)WebHelper.getSession(request).getAttribute("PortalMenuActionForm");

    // The flag is set only if a portal menu form exists in the session; otherwise nothing is
    // marked.
    if(pmaf != null)
    {
      pmaf.setMenuHasBeenUpdated(true);
      System.err.println("Menü Update has been posted");
    }

    // Carries this tab's number, the portal tab number and a refresh flag back to the response.
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);

    request.setAttribute("CloseTabInfoBean", closeTabInfo);
    return null;
  }

  /**
   * Nothing is done after saving; all work happens in preSaveTabValues.
   */
  @Override
  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    return null;
  }

  /*
   * Create a new context in /Home/<user>/MyAdmin/<bookmarks>-folder to save the
   * menu entry.
   */
  private FolderObjectClientBean generateNewDestFolder(SessionController sessionController, String name, HttpServletRequest request) throws Exception
  {
    RoiWebUIHelper rwHelper = new RoiWebUIHelper();
    // The bookmark folder name is resolved per request and joined into "/Home/<login
    // user>/MyAdmin/<bookmark folder>" to find the parent.
    String sBookmarkFolder = rwHelper.getBookmarkFolder(sessionController, request);

    // Get the bookmark folder of the login user
    FolderObjectClientBean destFolder = (FolderObjectClientBean)sessionController
        .findGlobalObjectByPath("/Home/" + sessionController.getLoginUser().getName() + "/MyAdmin/" + sBookmarkFolder);

    // The new container is a main menu entry with area PortalMenu and the CustomPortalMenu
    // identifier, the same attributes PortalMenuEntryMainUpdateMainTabSaveAction sets when it
    // creates one.
    PortalMenuEntryMainSessionFacade pmesf = new PortalMenuEntryMainSessionFacade(sessionController);
    pmesf.setWithTransaction(true);
    pmesf.setNameWithId(true);
    pmesf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + "_$$ID$$");
    pmesf.setAttribute(PortalMenuEntryMainClientBean.AREANAME_ATTRIBUTE, "PortalMenu");
    pmesf.setAttribute("PARAMETERIDENTIFIER", "parameter.portalmenu.main.CustomPortalMenu");
    pmesf.setAttribute("TEXTKEY", name);

    pmesf.setDestinationFolder(destFolder);

    // The created object is returned as a folder and becomes the entry's destination, so the new
    // menu entry is placed inside this new main menu.
    return (FolderObjectClientBean)pmesf.create();
  }
}
