/*
 * Replaces the form's comma-separated access-control-entry ids with the ids of each entry's
 * grantee, then hands the form to the generic view-mask load so the mask is built for the
 * grantees. The rewrite only happens when the session timeout check yields no forward. Otherwise
 * that forward is returned unchanged.
 */
package valdator.roiwebui.viewmasks.aceobject.actions;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.actions.GenericViewMaskLoadAction;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AceViewMaskLoadAction extends GenericViewMaskLoadAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try{
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
      if(actionForward == null){
      	GenericViewMaskActionForm actionForm = (GenericViewMaskActionForm)form;
      	SessionController sessionController = login.getSessionController();
      	
      	
      	actionForm.getObjectIds();
      	String newObjectIds = "";
      	StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      	// The token count is fixed before the loop, and each pass consumes exactly one token.
      	int len = st.countTokens();
      	AccessControlEntryObjectClientBean ace = null;
      	// replace each ACE id by the id of its grantee
      	for(int i = 0; i < len; i++){
      		ace = (AccessControlEntryObjectClientBean)sessionController.getInternalObjectById(new Long(st.nextToken()));
      		// Each id gets a trailing comma, so entries 5 and 7 with grantees 12 and 19 give
      		// "12,19,". StringTokenizer skips the empty last token when the base class splits it.
      		newObjectIds = newObjectIds + ace.getGrantee().getId().toString() + ",";
      	}
      	actionForm.setObjectIds(newObjectIds);
      	
      	actionForward = super.execute(mapping, actionForm, request, response);
      }
      return actionForward;
		}
		catch(Exception ex){
			// Any failure is printed and null is returned. This includes a non-numeric id or a
			// lookup that throws.
			ex.printStackTrace(System.err);
			return null;
		}
	}
}
