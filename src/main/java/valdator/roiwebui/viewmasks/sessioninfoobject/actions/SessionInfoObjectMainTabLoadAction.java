/*
 * Fills the main tab of a session info view mask: takes the first id from the form's
 * comma-separated object ids, looks up that object through the session controller, and copies its
 * client info, IP, MAC, module, dates, login user name and session id into form attributes. The
 * looked-up bean is also stored in the view mask context under "sessionInfoObject" for later use
 * by the mask.
 */
package valdator.roiwebui.viewmasks.sessioninfoobject.actions;

import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SessionInfoObjectMainTabLoadAction implements ViewMaskLoadActionInterface
{
  @Override
  public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;
                
    if(actionForm.getObjectIds() != null)
    {           
      // Only the first token is used, so for "12,34" the object id is "12"; the string must hold
      // at least one token, since nextElement throws when there is none.
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ","); 
      String objectId  = st.nextElement().toString();
      
      SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean)sessionController.getInternalObjectById(new Long(objectId));
      
      // Null text values become empty strings, so the form gets no null for client info, IP, MAC
      // or module, while the two dates are passed through unchanged.
      actionForm.setAttribute("clientInfo", sessionInfoObject.getSiClientInfo() == null ? "" : sessionInfoObject.getSiClientInfo());
      actionForm.setAttribute("ip", sessionInfoObject.getSiIp() == null ? "" : sessionInfoObject.getSiIp());
      actionForm.setAttribute("lastAccess", sessionInfoObject.getSiLastAccessDate());
      actionForm.setAttribute("loginDate", sessionInfoObject.getSiLoginDate());
      actionForm.setAttribute("user", sessionInfoObject.getSiLoginUser().getDisplayName());
      actionForm.setAttribute("mac", sessionInfoObject.getSiMac() == null ? "" : sessionInfoObject.getSiMac());
      actionForm.setAttribute("module", sessionInfoObject.getSiModulInfo() == null ? "" : sessionInfoObject.getSiModulInfo());
      actionForm.setAttribute("sessionId", "" + sessionInfoObject.getSiSessionId());
      viewMaskContext.setAttribute("sessionInfoObject", sessionInfoObject);
    }
    
    // Always returns null, whatever was loaded.
    return null;
  }
}
