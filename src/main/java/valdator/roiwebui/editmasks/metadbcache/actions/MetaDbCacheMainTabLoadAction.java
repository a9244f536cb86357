/*
 * Load hooks for the metadata cache tab. Neither hook touches the form, the request or the
 * session, and both return null. Null is also the value the other load actions here return once
 * loading goes on normally, so this tab opens without any values being prepared.
 */
package valdator.roiwebui.editmasks.metadbcache.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MetaDbCacheMainTabLoadAction implements EditMaskLoadActionInterface {

  public MetaDbCacheMainTabLoadAction() {
  }
  
  @Override
  public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

    ActionForward actionForward = null;
        
    return null;
  }

  @Override
  public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

    return null;
  }

}
