/*
 * Saves the user-group selection mask by storing nothing and only asking for the mask's tab to
 * close. The close-tab bean carries this mask's tab number and the portal tab number, and is put
 * on the request under the name CloseTabInfoBean.
 */
package valdator.roiwebui.editmasks.usergroupselect.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserGroupSelectMainTabSaveAction implements EditMaskSaveActionInterface {

	public UserGroupSelectMainTabSaveAction() {
		super();
	}

	public ActionForward preSaveTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		ActionForward actionForward=null;

		CloseTabInfoBean closeTabInfo=new CloseTabInfoBean();
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		// Refresh is requested even though nothing was changed here.
		closeTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", closeTabInfo);
		
		return null;		
	}

	public ActionForward postSaveTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		return null;
	}

}
