/*
 * Save hook for the metadata cache tab. Saving stores no form values. Instead it rebuilds the
 * shared MetaDbCache singleton and then leaves a close-tab request with its refresh flag set.
 */
package valdator.roiwebui.editmasks.metadbcache.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MetaDbCacheMainTabSaveAction implements EditMaskSaveActionInterface {

  public MetaDbCacheMainTabSaveAction() {
  }

  @Override
  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

    // The rebuild runs first, so if it throws, no close-tab request is placed on the request.
    MetaDbCache.getInstance().rebuild();
    
    // The close-tab request names this tab and its portal tab and is passed on through the request
    // attribute "CloseTabInfoBean", the same key the other save actions use.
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
