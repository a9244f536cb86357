/*
 * Walks a folder tree and schedules a configured timed action on matching objects whose reference
 * date plus an offset has already passed. invoke reads the action's parameters, takes the start
 * folder's items from getItems and hands them to setTimeBasedActionInternal. That method recurses
 * into subfolders when allowed and calls setAction for each item. setAction filters by class, name
 * pattern, lock state and open files, then writes the action name and a due date. The static
 * isRunning flag is claimed in isRunning and cleared in invoke's finally, which keeps walks from
 * overlapping.
 */
package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;

import java.util.Date;
import java.util.GregorianCalendar;

public class SetTimePhasedAction extends BaseAction
{
	/**
	 * Raw parameter values read in invoke and shared with the helper methods; timeOffset must
	 * parse as an int, and timeOffsetUnit must be one of y, m, d, h, M or s.
	 */
	protected String timeOffset;
	protected String timeOffsetUnit;
	protected String timePhasedAction;
	protected String timeReferenceAttribute;

	protected String[] setToClassNames;
	protected String[] filter;
	protected String filterExclude;
	
	/**
	 * toStart caps how many objects setAction may update, and zero or less means no cap; started
	 * counts the updates and is only ever incremented.
	 */
	protected int toStart;
	protected int started;

	/**
	 * A shared test-and-set flag, guarded by syncObj in isRunning; invoke resets it without taking
	 * the lock.
	 */
	public static Object syncObj = new Object();
	public static boolean isRunning = false;
	
	@Override
	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		boolean bRet = false;
		if (clientBean instanceof FolderObjectClientBean)
		{
			String accessLevelSource = getMethodParameter(sessionController, "AccessLevelSource", action);

			bRet = clientBean.checkEffectiveAccess(AccessLevel.getAccessLevel(accessLevelSource));
		}

		return bRet;
	}

	@Override
	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, String className, String action) throws Exception
	{
		boolean bRet = false;

		if (className.equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME))
		{
			bRet = true;
		}

		return bRet;
	}

	@Override
	public void invokeFast(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, final String action)
			throws Exception
	{
		if (clientBean != null)
		{
			if (action != null)
			{
				String setNextTimePhasedActionDate = getMethodParameter(sessionController, "SetNextTimePhasedActionDate", action);

				if (setNextTimePhasedActionDate != null && setNextTimePhasedActionDate.equalsIgnoreCase("TRUE"))
				{
					TimePhasedActionUtils.setPeriodic(clientBean, null);
				}
			}
		}
	}

	@Override
	public boolean isRunning(SystemStatistic stat)
	{
		synchronized (SetTimePhasedAction.syncObj)
		{
			if (!SetTimePhasedAction.isRunning)
			{
				SetTimePhasedAction.isRunning = true;
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * Hook for subclasses to veto a run after TimePhasedAction has been read; this version always
	 * proceeds.
	 */
	protected boolean shouldRun(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action)
			throws Exception
	{
		return true;
	}

	@Override
	public void invoke(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		try
		{
			// All reads and writes go through an admin session whose audit state is set before the
			// object is reloaded, not through the caller's session.
			SessionController sessionController2 = SessionControllerAdmin.getSessionControllerAdmin("TimePhasedAction_AuditStatus");
			sessionController2.setAuditState(AuditUtil.ACTION_EXT_NOT_ENTRY);
			GlobalObjectClientBean clientBean2 = sessionController2.getGlobalObjectById(clientBean.getId());
			if ((clientBean2 == null) || (action == null))
			{
				return;
			}

			timePhasedAction = getMethodParameter(sessionController2, "TimePhasedAction", action);

			if (shouldRun(stat, sessionController2, clientBean2, action))
			{
				timeOffset = getMethodParameter(sessionController2, "TimeOffset", action);
				timeOffsetUnit = getMethodParameter(sessionController2, "TimeOffsetUnit", action);
				timeReferenceAttribute = getMethodParameter(sessionController2, "TimeReferenceAttribute", action);

				setToClassNames = getMethodParameterArray(sessionController2, "SetToClassNames", action);

				boolean bequeathToSubFolders = true;

				try
				{
					// Boolean.parseBoolean turns a missing or non-"true" value into false; the
					// true default survives only if reading the parameter throws.
					bequeathToSubFolders = Boolean.parseBoolean(getMethodParameter(sessionController2, "BequeathToSubFolders", action));
				}
				catch (Exception e)
				{
					// auf true lassen
				}

				filter = getMethodParameterArray(sessionController2, "Filter", action);
				filterExclude = getMethodParameter(sessionController2, "FilterExclude", action);

				// Every scalar parameter must be non-empty and at least one target class must be
				// given, otherwise nothing is done.
				if ((timeOffset != null) && (timeOffset.length() > 0) && (timeOffsetUnit != null) && (timeOffsetUnit.length() > 0) && (timePhasedAction != null) && (timePhasedAction.length() > 0) && (timeReferenceAttribute != null) && (timeReferenceAttribute.length() > 0)
						&& (setToClassNames != null) && (setToClassNames.length > 0))
				{
					// The cast relies on the object being a folder, which the bean-level hasAccess
					// requires.
					FolderObjectClientBean folder = (FolderObjectClientBean) clientBean2;

					setTimeBasedActionInternal(stat, sessionController2, getItems(folder), bequeathToSubFolders);
				}
			}
		}
		finally
		{
			// Runs on every exit, including the early return and exceptions, so the flag claimed
			// in isRunning is released.
			isRunning = false;
		}
	}

	/**
	 * Depth-first: each item is handled before its own children. Once started reaches toStart,
	 * every level returns at its next non-null item, so the whole recursion unwinds.
	 */
	private void setTimeBasedActionInternal(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean[] items,
			boolean bequeathToSubFolders) throws Exception
	{
		int len = (items != null) ? items.length : 0;

		for (int i = 0; i < len; i++)
		{
			if (items[i] != null)
			{
				if ((toStart > 0) && (started >= toStart))
				{
					return;
				}

				setAction(stat, sessionController, items[i]);

				if (bequeathToSubFolders && (items[i] instanceof FolderObjectClientBean))
				{
					setTimeBasedActionInternal(stat, sessionController, getItems((FolderObjectClientBean) items[i]), bequeathToSubFolders);
				}
			}
		}
	}

	protected boolean setAction(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean) throws Exception
	{
		// Objects whose id is a key in the open-file map are skipped and reported with false;
		// every other path returns true, even when nothing was written.
		if (OpenFileHelper.randomFileHash.containsKey("" + clientBean.getId()))
		{
			return false;
		}

		if (!clientBean.isTemporary())
		{
			if (isSetClassName(clientBean) && matchFilter(clientBean))
			{
				Date d = getTimePhasedActionDate(clientBean);

				if (d != null)
				{
					// Locked objects only get a warning; they are not counted in started and are
					// considered again by the next walk.
					if (!clientBean.isLocked() && !clientBean.isLockedForSession())
					{
						if (stat.logDebug())
						{
							stat.debug("Setting next action to: " + timePhasedAction + ", " + d, clientBean.getID(), null);
						}

						SuperObjectClientBeanDefinition def = clientBean.getNewDefinition(sessionController);
						// The current last modifier is written back alongside the action name and
						// due date, with the doNotEA and forceTimePhasedAction options set on the
						// definition.
						def.setSystemOption("doNotEA", "true");
						def.setSystemOption("forceTimePhasedAction", "true");
						def.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(d));
						def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(clientBean.getLastModifier()));
						def.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(timePhasedAction));
						clientBean.update(def);

						started++;
					}
					else
					{
						stat.warn("Object is still in use, do not set TimePhasedAction", clientBean.getID(), null);
					}
				}
			}
		}

		return true;
	}

	/**
	 * Returns a due date only for objects without a pending action, meaning an empty action name
	 * or a null date. The reference attribute is looked up upper-cased and split into deprecated
	 * Date fields; getYear counts from 1900, hence the +1900 below. The offset goes into one
	 * field, and the lenient GregorianCalendar carries any overflow: month index 11 with offset 2
	 * gives 13, which becomes month 1 of the next year. A result earlier than now yields now, so
	 * the action is due at once; a future result yields null and the object is skipped.
	 */
	private Date getTimePhasedActionDate(GlobalObjectClientBean clientBean) throws Exception
	{
		// A non-numeric TimeOffset throws NumberFormatException here.
		int iTimeOffset = Integer.parseInt(timeOffset);

		Date dRet = null;

		if (clientBean.getTimePhasedAction() == null || clientBean.getTimePhasedAction().length() == 0 || clientBean.getTimePhasedActionDate() == null)
		{
			Date d = clientBean.getAttribute(timeReferenceAttribute.toUpperCase()).getDate();
			Date dAct = new Date();

			if (d == null)
			{
				return null;
			}

			@SuppressWarnings("deprecation")
			int year = d.getYear();
			@SuppressWarnings("deprecation")
			int month = d.getMonth();
			@SuppressWarnings("deprecation")
			int date = d.getDate();
			@SuppressWarnings("deprecation")
			int hours = d.getHours();
			@SuppressWarnings("deprecation")
			int minutes = d.getMinutes();
			@SuppressWarnings("deprecation")
			int seconds = d.getSeconds();

			// Units are case-sensitive: lower-case m means months and upper-case M means minutes.
			if (timeOffsetUnit.equals("y"))
			{
				year += iTimeOffset;
			}
			else if (timeOffsetUnit.equals("m"))
			{
				month += iTimeOffset;
			}
			else if (timeOffsetUnit.equals("d"))
			{
				date += iTimeOffset;
			}
			else if (timeOffsetUnit.equals("h"))
			{
				hours += iTimeOffset;
			}
			else if (timeOffsetUnit.equals("M"))
			{
				minutes += iTimeOffset;
			}
			else if (timeOffsetUnit.equals("s"))
			{
				seconds += iTimeOffset;
			}
			else
			{
				ExceptionUtils.handleException("TimeOffsetUnit '" + timeOffsetUnit + "' not supported (only: y,m,d,h,M,s)", "valdator.roi.remote.exception.TimeOffsetUnitNotSupported", 40);
			}

			dRet = new GregorianCalendar(year + 1900, month, date, hours, minutes, seconds).getTime();

			if (dRet.getTime() < dAct.getTime())
			{
				// datum in der vergangenheit, sofortiger Aufruf
				dRet = dAct;
			}
			else
			{
				dRet = null;
			}
		}

		return dRet;
	}

	/**
	 * Tests, case-insensitively, whether the object's class name is in SetToClassNames; invoke
	 * guarantees the array is non-empty.
	 */
	private boolean isSetClassName(GlobalObjectClientBean clientBean) throws Exception
	{
		int len = setToClassNames.length;
		boolean bRet = false;

		for (int i = 0; i < len; i++)
		{
			if (setToClassNames[i].equalsIgnoreCase(clientBean.getClassName()))
			{
				bRet = true;
				break;
			}
		}

		return bRet;
	}

	/**
	 * With no Filter every name matches. Otherwise each pattern must match the whole name, as
	 * String.matches requires. In include mode the first match gives true. In exclude mode
	 * (FilterExclude TRUE) the first match gives false, and no match leaves true. Example: the
	 * pattern .*\.pdf in exclude mode rejects a.pdf and keeps a.txt.
	 */
	private boolean matchFilter(GlobalObjectClientBean clientBean) throws Exception
	{
		boolean bRet = false;

		if ((filterExclude != null) && filterExclude.equalsIgnoreCase("TRUE"))
		{
			bRet = true;
		}

		if (filter != null)
		{
			String name = clientBean.getName();

			int filterLen = filter.length;

			for (int i = 0; i < filterLen; i++)
			{
				if (name.matches(filter[i]))
				{
					if ((filterExclude != null) && (filterExclude.equalsIgnoreCase("TRUE")))
					{
						bRet = false;
						break;
					}

					bRet = true;
					break;
				}
			}
		}
		else
		{
			bRet = true;
		}

		return bRet;
	}

	private GlobalObjectClientBean[] getItems(FolderObjectClientBean folder) throws Exception
	{
		// Fetches the folder's direct children with a single criterion on the timed-action date
		// attribute, compared against the epoch date.
		GlobalObjectClientBean[] items = folder.getItems(false, new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE }, new Object[] { new Date(0) }, new int[] { 0 }, new boolean[] { false }, new int[] { 1 }, null, null, null);

		return items;
	}
}
