/*
 * Saves the main portal menu tab. It updates the selected main menu entry, or creates a new one in
 * the form's folder when nothing is selected. Both paths set text key and description from the
 * form, store the result as modifiedObject in the edit-mask context, and put a CloseTabInfoBean in
 * the request.
 */
package valdator.roiwebui.editmasks.portalmenuentry.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;
import valdator.roiwebui.sessionfacade.beans.PortalMenuEntryMainSessionFacade;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PortalMenuEntryMainUpdateMainTabSaveAction implements EditMaskSaveActionInterface
{

  @Override
  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;
    PortalMenuEntryMainSessionFacade menuSessionFacade = new PortalMenuEntryMainSessionFacade(sessionController);
    menuSessionFacade.setWithTransaction(true);
    boolean create = true;
    PortalMenuEntryMainClientBean menuEntry = null;

    // Only the first id of the comma list is used, for example "12,15" gives 12; the token is not
    // trimmed, so it must be digits only.
    if(actionForm.getObjectIds() != null)
    {
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      String objectId = st.nextElement().toString();
      menuSessionFacade.setGlobalObject(new Long(objectId));
      menuEntry = (PortalMenuEntryMainClientBean)(Object)sessionController.getGlobalObjectById(new Long(objectId));
      create = false;
    }
    else
    {
      // For a new entry, folderId must be the numeric id of a folder object.
      FolderObjectClientBean folder = (FolderObjectClientBean)sessionController
          .getGlobalObjectById(new Long(actionForm.getFolderId()));
      menuSessionFacade.setDestinationFolder(folder);
      menuSessionFacade.setNameWithId(true);
      // The area and parameter identifier match those set by generateNewDestFolder in
      // PortalMenuEntryMainTabSaveAction, so both paths produce the same kind of main menu.
      menuSessionFacade.setAttribute(PortalMenuEntryMainClientBean.NAME_ATTRIBUTE, actionForm.getAttribute("name") + "_$$ID$$");
      menuSessionFacade.setAttribute(PortalMenuEntryMainClientBean.AREANAME_ATTRIBUTE, "PortalMenu");
      menuSessionFacade.setAttribute("PARAMETERIDENTIFIER", "parameter.portalmenu.main.CustomPortalMenu");
    }

    // Text key and description are set on both the create and the update path.
    menuSessionFacade.setAttribute("TEXTKEY", actionForm.getAttribute("name"));
    menuSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));

    GlobalObjectClientBean modifiedObject = null;

    // The flag chosen above decides create versus update on the same facade.
    if(create)
    {
      modifiedObject = menuSessionFacade.create();
    }
    else
    {
      modifiedObject = menuSessionFacade.update();
    }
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
  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    // Nothing is done after saving.
    return null;
  }
}
