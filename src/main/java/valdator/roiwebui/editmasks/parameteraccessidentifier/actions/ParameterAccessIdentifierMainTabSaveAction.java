/*
 * Saves the parameter access identifier main tab by creating or updating an object through a
 * FolderObjectSessionFacade, then asks the UI to close the tab. preSaveTabValues loads the form's
 * folder and switches the facade to transactional mode. If object ids are present it updates the
 * object with the first id; otherwise it creates a new object in that folder, taking the class
 * name from the folder. In both cases the description attribute is set before create() or update()
 * runs. The result goes into the edit mask context as "modifiedObject", and a CloseTabInfoBean
 * with refresh enabled is placed on the request.
 */
package valdator.roiwebui.editmasks.parameteraccessidentifier.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ParameterAccessIdentifierMainTabSaveAction implements EditMaskSaveActionInterface {

	public ParameterAccessIdentifierMainTabSaveAction() {
		super();
	}	
	/* (non-Javadoc)
	 * @see valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface#preSaveTabValues(valdator.roiwebui.editmasks.common.EditMaskContext, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, javax.servlet.http.HttpServletRequest, valdator.roi.ejb.common.SessionController, org.apache.struts.action.ActionMapping)
	 */
	public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionForward = null;

    // The folder id must parse as a Long even when updating, although the folder is only used as
    // the destination on create.
    FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));

    FolderObjectSessionFacade folderSessionFacade = new FolderObjectSessionFacade(sessionController);
    // Create and update run inside a transaction.
    folderSessionFacade.setWithTransaction(true);
    
    // Creation is the default; only existing object ids switch to an update.
    boolean create = true;
    
    if (actionForm.getObjectIds() != null) {
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      // The first comma token is taken, so "42,43" gives "42". Tokens are not trimmed, so the id
      // must have no surrounding spaces for new Long to parse it. An id string made only of commas
      // has no token, and nextElement throws NoSuchElementException.
      String objectId = st.nextElement().toString();
      
      folderSessionFacade.setGlobalObject(new Long(objectId));
      create = false;
    } else {
      // For a new object the class name is derived from the destination folder.
      folderSessionFacade.setClassnameFromDestinationFolder(true);
      folderSessionFacade.setDestinationFolder(folder);
    }
    // The description comes from the form attribute filled by the load action and is applied on
    // both create and update.
    folderSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE , actionForm.getAttribute("description"));

    GlobalObjectClientBean modifiedObject = null;
    // Objekt anlegen bzw. ändern
    if (create) {
    	// create() returns the new object.
    	modifiedObject = folderSessionFacade.create();
    } else {
      // update() applies the attributes to the object selected by setGlobalObject.
      modifiedObject = folderSessionFacade.update();
    }
    // The created or updated object is shared through the edit mask context under
    // "modifiedObject".
    editMaskContext.setAttribute("modifiedObject", modifiedObject);

    // sich selbst schließen
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    // The close info names this tab and its portal tab; refresh is set so the portal redraws after
    // closing.
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);
    // The bean is published under the request attribute name "CloseTabInfoBean".
    request.setAttribute("CloseTabInfoBean", closeTabInfo);
    
    // Null is returned after every successful save; failures surface as exceptions.
    return null;
	}
	
  /* (non-Javadoc)
   * @see valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface#postSaveTabValues(valdator.roiwebui.editmasks.common.EditMaskContext, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, javax.servlet.http.HttpServletRequest, valdator.roi.ejb.common.SessionController, org.apache.struts.action.ActionMapping)
   */
  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    // No post-save work is needed for this tab.
    return null;
  }
  
}
