/*
 * Creates or updates a property group object from the main tab's form, all within
 * preSaveTabValues. The choice between create and update depends on whether the form has object
 * ids. Name and description are copied into a session facade that runs in its own transaction, and
 * the write happens at once. The result is stored in the edit mask context as "modifiedObject",
 * and a CloseTabInfoBean on the request asks for this tab to be closed with a refresh.
 * postSaveTabValues does nothing.
 */
package valdator.roiwebui.editmasks.metadbpropertygroupobject.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyGroupObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MetaDbPropertyGroupObjectMainTabSaveAction implements EditMaskSaveActionInterface {

  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    
    ActionForward actionForward = null;
    
    // The folder is looked up and cast on every save but is only used below when creating. A
    // non-numeric folder id throws here.
    FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));

    MetaDbPropertyGroupObjectSessionFacade groupFacade =
      new MetaDbPropertyGroupObjectSessionFacade(sessionController);
    groupFacade.setWithTransaction(true);

    GlobalObjectClientBean globalObject = null;
    boolean create = true;
    
    if (actionForm.getObjectIds() != null) {
      // Only the first id of a comma-separated list is used; for example, "42,57" edits object 42.
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      String objectId = st.nextElement().toString();
      globalObject = sessionController.getGlobalObjectById(new Long(objectId));
      groupFacade.setGlobalObject(globalObject);
      create = false;
    } else {
      // A new object takes its class name from the destination folder and is placed in it.
      groupFacade.setClassnameFromDestinationFolder(true);
      groupFacade.setDestinationFolder(folder);
    }

    groupFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm.getAttribute("name"));
    groupFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));

    GlobalObjectClientBean modifiedObject = null; 
    // create stays true only when the form had no object ids.
    if (create) {
      modifiedObject = groupFacade.create();
    } else {
      modifiedObject = groupFacade.update();
    }
    
    editMaskContext.setAttribute("modifiedObject", modifiedObject);

    // The tab and portal tab numbers identify which tab to close, and refresh is requested.
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);
    request.setAttribute("CloseTabInfoBean", closeTabInfo);
    
    return null;
  }

  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    return null;
  }

}
