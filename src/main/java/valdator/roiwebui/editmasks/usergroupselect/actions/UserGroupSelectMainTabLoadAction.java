/*
 * Prepares the user-group selection mask before its main tab loads by handing the session
 * controller, request and mask form to EditMaskHelper.handlePathInfos; nothing else is set, and
 * both hooks return null, so no forward is chosen here.
 */
package valdator.roiwebui.editmasks.usergroupselect.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserGroupSelectMainTabLoadAction implements EditMaskLoadActionInterface
{

	public UserGroupSelectMainTabLoadAction()
	{
		super();
	}

	public ActionForward preLoadTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception
	{
		ActionForward actionForward=null;
		EditMaskHelper editMaskHelper=new EditMaskHelper();
		editMaskHelper.handlePathInfos(sessionController,request,actionForm);
		return null;
	}

	public ActionForward postLoadTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		// The post-load hook does nothing; all work happens before the tab values load.
		return null;
	}

}
