/*
 * Creates or updates a property bundle object from the main tab's form through
 * MetaDbPropertyBundleObjectSessionFacade, with the facade set to use a transaction. An object id
 * on the form selects an update of that object, and without one a new object is created in the
 * form's folder. The stored object is put into the edit mask context under "modifiedObject", and a
 * close-tab request with refresh is left on the request.
 */
package valdator.roiwebui.editmasks.metadbpropertybundleobject.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyBundleObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MetaDbPropertyBundleObjectMainTabSaveAction implements EditMaskSaveActionInterface {

  @Override
  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

    ActionForward actionForward = null;

    // The folder id is resolved and cast to a folder on every save, edits included, so a folder id
    // that names some other object fails here with ClassCastException.
    FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));

    MetaDbPropertyBundleObjectSessionFacade bundleFacade = new MetaDbPropertyBundleObjectSessionFacade(sessionController);
    bundleFacade.setWithTransaction(true);

    GlobalObjectClientBean globalObject = null;
    boolean create = true;
    if (actionForm.getObjectIds() != null) {
      // edit
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      // Only the first comma-separated id is used, so "17,18" edits object 17.
      String objectId = st.nextElement().toString();
      globalObject = sessionController.getGlobalObjectById(new Long(objectId));
      bundleFacade.setGlobalObject(globalObject);
      create = false;
    } else {
      // create
      bundleFacade.setClassnameFromDestinationFolder(true);
      bundleFacade.setDestinationFolder(folder);
    }

    bundleFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm.getAttribute("name"));

    bundleFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));

    GlobalObjectClientBean modifiedObject = null;

    // Both branches yield the stored object, which goes into the context either way.
    if (create) {
      modifiedObject = bundleFacade.create();
    } else {
      modifiedObject = bundleFacade.update();
    }

    // put modifiedObject into the context
    editMaskContext.setAttribute("modifiedObject", modifiedObject);

    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);
    request.setAttribute("CloseTabInfoBean", closeTabInfo);

    return null;
  }

  @Override
  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    return null;
  }

}
