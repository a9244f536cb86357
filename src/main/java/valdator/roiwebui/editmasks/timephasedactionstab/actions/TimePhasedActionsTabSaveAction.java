/*
 * Writes the chosen time-phased action and its date onto the object after the edit mask has saved
 * it. preSaveTabValues does nothing; postSaveTabValues takes the object from the context key
 * "modifiedObject", parses the form's date, checks access for the chosen action, then sets both
 * attributes on a new transactional GlobalObjectSessionFacade, calls update, and stores the object
 * back under the same key.
 */
package valdator.roiwebui.editmasks.timephasedactionstab.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TimePhasedActionsTabSaveAction implements EditMaskSaveActionInterface
{
	@Override
	public ActionForward preSaveTabValues(final EditMaskContext editMaskContext, final GenericEditMaskActionForm actionForm, final HttpServletRequest request, final SessionController sessionController, final ActionMapping mapping) throws Exception
	{
		// No work before the save; the action is applied once the saved object is available as
		// "modifiedObject".
		return null;
	}

	@Override
	public ActionForward postSaveTabValues(final EditMaskContext editMaskContext, final GenericEditMaskActionForm actionForm, final HttpServletRequest request, final SessionController sessionController, final ActionMapping mapping) throws Exception
	{
		ActionForward actionForward = null;
		final TimePhasedActionUtils timePhasedActionUtils = new TimePhasedActionUtils();
		GlobalObjectSessionFacade globalObjectSessionFacade;
                    
		final GlobalObjectClientBean globalObject = (GlobalObjectClientBean) editMaskContext.getAttribute("modifiedObject");
		if (globalObject != null)
		{
			final String timePhasedAction = (String) actionForm.getAttribute("timePhasedAction");
			// The date attribute is read as text through toString, in the compact form parsed
			// below.
			final String timePhasedActionDateString = actionForm.getAttribute("timePhasedActionDate").toString();
	    
			Date timePhasedActionDate = null;
			// Only a 12-character value is parsed, as four-digit year, month, day, 24-hour hour
			// and minute; any other length leaves the date null, and that null is written when an
			// action is chosen.
			if (timePhasedActionDateString.length() == 12)
			{
			    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			    timePhasedActionDate = sdf.parse(timePhasedActionDateString);
			}
	    
			// Without access to the chosen action the method returns before building the facade,
			// so nothing is written.
			if (! timePhasedActionUtils.hasAccess(sessionController, globalObject, timePhasedAction))
				return null;

			// A fresh facade per save runs inside a transaction, and the object must be attached
			// with setGlobalObject before attributes are staged on it.
			globalObjectSessionFacade = new GlobalObjectSessionFacade(sessionController);
			globalObjectSessionFacade.setWithTransaction(true);
			globalObjectSessionFacade.setGlobalObject(globalObject);

			// "-1||" means no action selected: clear the action and reset its date
			if (timePhasedAction.equals("-1||"))
			{
                            globalObjectSessionFacade.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, "");
                            // new Date(0) is the epoch (zero milliseconds), used as the reset
                            // date.
                            globalObjectSessionFacade.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, new Date(0));
			}
			else
			{
                            globalObjectSessionFacade.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, timePhasedAction);
                            globalObjectSessionFacade.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, timePhasedActionDate);
			}
	    
			// update writes the two staged attributes, so it must come after both setAttribute
			// calls.
			globalObjectSessionFacade.update();
			
	 		// The same object is put back under "modifiedObject" for whatever reads the context
	 		// after this tab.
	 		editMaskContext.setAttribute("modifiedObject", globalObject);
		}
		return null;
	}
}
