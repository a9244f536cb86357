/*
 * Fills the time-phased action tab with a list of selectable actions plus the object's current
 * action, date, hour and minute as form attributes. With an object id, it loads that object,
 * stores it in the context under "globalObject" (which SystemFlagsTabLoadAction reads), takes the
 * choices from TimePhasedActionUtils.getActions and marks the one equal to the stored action.
 * Without an id, it lists the entries under a fixed MetaDb path, keeping those that pass an access
 * check for the FOLDEROBJECT class. MetaDb errors are only printed to standard error, leaving the
 * list partly filled or empty. TimePhasedActionsTabSaveAction later reads the "timePhasedAction"
 * and "timePhasedActionDate" attributes back.
 */
package valdator.roiwebui.editmasks.timephasedactionstab.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.timephasedaction.common.TimePhasedActionBean;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TimePhasedActionsTabLoadAction implements EditMaskLoadActionInterface
{
	@Override
	public ActionForward preLoadTabValues(final EditMaskContext editMaskContext, final GenericEditMaskActionForm actionForm, final HttpServletRequest request, final SessionController sessionController, final ActionMapping mapping) throws Exception
	{
		final ActionForward actionForward = null;
		WebResourcesProperties.getInstance();
		WebContext.getInstance(request);

		new WebHelper();
		
		final TimePhasedActionUtils timePhasedActionsUtils = new TimePhasedActionUtils();

		GlobalObjectClientBean globalObject = null;
		if (actionForm.getObjectIds() != null)
		{
			// The whole objectIds string is parsed as one Long, so it must hold a single numeric
			// id here.
			globalObject = sessionController.getGlobalObjectById(new Long(actionForm.getObjectIds()));
			// Stored in the shared context so other tab load actions of the same mask can reuse
			// the loaded object.
			editMaskContext.setAttribute("globalObject", globalObject);
		}

		MetaDb metaDb = null;
		try
		{
			// A failure here is only logged and metaDb stays null.
			metaDb = sessionController.getMetaDbInstance();
		}
		catch (final MetaDbException e)
		{
			e.printStackTrace(System.err);
		}

		final ArrayList timePhasedActionsList = new ArrayList();
		Date timePhasedActionDate = null;
		Integer timePhasedActionDateHour = null;
		Integer timePhasedActionDateMinute = null;
		// Defaults to an empty string so the form attribute is "" when there is no object.
		String timePhasedAction = "";
		if (globalObject != null)
		{
			timePhasedAction = globalObject.getTimePhasedAction();

			// Date, hour and minute are read only when an action is stored; otherwise all three
			// stay null in the form.
			if (timePhasedAction != null && !timePhasedAction.equals(""))
			{
				final GregorianCalendar tpaDate = new GregorianCalendar();
				tpaDate.setTime(globalObject.getTimePhasedActionDate());
				timePhasedActionDate = globalObject.getTimePhasedActionDate();
				// The hour (0-23) and the minute are stored as is. For example, 14:30 gives 14 and 30.
				timePhasedActionDateHour = new Integer(tpaDate.get(GregorianCalendar.HOUR_OF_DAY));
				timePhasedActionDateMinute = new Integer(tpaDate.get(GregorianCalendar.MINUTE));
			}
			
			// Server-side beans are copied into the tab's own bean type, which shares the simple
			// name and so is written fully qualified.
			TimePhasedActionBean[] tpaBeans = timePhasedActionsUtils.getActions(sessionController, globalObject);
			if (tpaBeans != null)
			{
				final int len = tpaBeans.length;
				for (int i = 0; i < len; i++)
				{
					final valdator.roiwebui.editmasks.timephasedactionstab.beans.TimePhasedActionBean tpab = new valdator.roiwebui.editmasks.timephasedactionstab.beans.TimePhasedActionBean();

					tpab.setAction(tpaBeans[i].getAction());
					tpab.setName(tpaBeans[i].getTextkey());
					// An entry is marked selected when its action string equals the stored action;
					// with no stored action nothing is marked.
					tpab.setSelected(timePhasedAction != null && timePhasedAction.equals(tpaBeans[i].getAction()));
					timePhasedActionsList.add(tpab);
				}
			}
		}
		else
		{
			// With no object, the choices are the child entries listed under this MetaDb path.
			final String metaDbPath = "MAIN_MODULE_MANAGEMENT/timephasedaction/control";
			final String className = "FOLDEROBJECT";

			try
			{
				final String[] timePasedActionsArr = metaDb.listSimplePropertyBundle(metaDbPath);
				final int len = timePasedActionsArr.length;
				for (int i = 0; i < len; i++)
				{
					// Access is checked against the class name rather than an object, since there
					// is no object yet.
					if (timePhasedActionsUtils.hasAccess(sessionController, className, timePasedActionsArr[i]))
					{
						final valdator.roiwebui.editmasks.timephasedactionstab.beans.TimePhasedActionBean tpab = new valdator.roiwebui.editmasks.timephasedactionstab.beans.TimePhasedActionBean();

						tpab.setAction(timePasedActionsArr[i]);
						// The display name is the first value of the TextKey property under each
						// entry, for example the path control/X/TextKey for entry X; the selected
						// flag is left unset here.
						tpab.setName(metaDb.getSimplePropertyValue(metaDbPath + "/" + timePasedActionsArr[i] + "/TextKey")[0]);
						timePhasedActionsList.add(tpab);
					}
				}
			}
			catch (final MetaDbException e)
			{
				e.printStackTrace(System.err);
			}

		}
		// All five attributes are written on every path, with nulls for the date parts when no
		// action is scheduled.
		actionForm.setAttribute("timePhasedActionsList", timePhasedActionsList);
		actionForm.setAttribute("timePhasedActionDate", timePhasedActionDate);
		actionForm.setAttribute("timePhasedActionDate_Hour", timePhasedActionDateHour);
		actionForm.setAttribute("timePhasedActionDate_Minute", timePhasedActionDateMinute);
		actionForm.setAttribute("timePhasedAction", timePhasedAction);

		return null;
	}

	@Override
	public ActionForward postLoadTabValues(final EditMaskContext editMaskContext, final GenericEditMaskActionForm actionForm, final HttpServletRequest request, final SessionController sessionController, final ActionMapping mapping) throws Exception
	{
		return null;
	}
}
