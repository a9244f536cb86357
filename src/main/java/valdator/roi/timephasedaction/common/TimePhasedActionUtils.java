/*
 * Finds objects whose timed-action date is due, loads the action class configured for that action
 * name in the metadata store, and runs it. findAndRunAction searches for objects with a non-epoch
 * date earlier than now and passes each eligible one to runAction. runAction guards the object
 * with the static lockSet, reloads it and may clear its date; it then calls invokeFast and invoke,
 * and after commit invokePost, on the loaded interface. The epoch date marks a finished action,
 * while dates at or before RESET_THRESHOLD survive a run, so such objects are found again by later
 * searches.
 */
package valdator.roi.timephasedaction.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.interfaces.timephasedaction.TimePhasedActionInterface;
import valdator.roi.search.SearchClass;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;
import valdator.roi.statistic.timephasedactions.TimePhasedActionSubStatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimePhasedActionUtils
{
	public final static String TIMEBASEDACTION_METADB = "MAIN_MODULE_MANAGEMENT/timephasedaction/control";

	/**
	 * PERIODIC_DATE lies before RESET_THRESHOLD, so a date written by setPeriodic is not cleared
	 * by runAction and keeps matching the search's earlier-than-now condition.
	 */
	private static final Date PERIODIC_DATE = new Date(15768000000L);
	private static final Date RESET_THRESHOLD = new Date(31536000000L);

	/**
	 * Delegates to the action's class; when no class can be loaded, the action is allowed for
	 * every object.
	 */
	public boolean hasAccess(SessionController sessionController, GlobalObjectClientBean globalObject, String action) throws Exception
	{
		SystemStatistic stat = TimePhasedActionSubStatistic.getInstance(action);
		
		TimePhasedActionInterface interf = loadInterface(sessionController, action);

		if ((interf != null) && interf.hasAccess(stat, sessionController, globalObject, action))
		{
			return true;
		}
		else if(interf == null)
		{
			return true;
		}

		return false;
	}

	/**
	 * Unlike the object variant, this refuses an action whose class cannot be loaded.
	 */
	public boolean hasAccess(SessionController sessionController, String className, String action) throws Exception
	{
		SystemStatistic stat = TimePhasedActionSubStatistic.getInstance(action);
		
		TimePhasedActionInterface interf = loadInterface(sessionController, action);

		if ((interf != null) && interf.hasAccess(stat, sessionController, className, action))
		{
			return true;
		}

		return false;
	}

	/**
	 * Reads the first value of the action's Class property and instantiates it by reflection,
	 * creating a new instance on each call. Any failure, including a missing property or a class
	 * of the wrong type, yields null, and a failure to load or instantiate the class is also
	 * logged.
	 */
	public TimePhasedActionInterface loadInterface(SessionController sessionController, String action) throws Exception
	{
		TimePhasedActionInterface interf = null;
		SystemStatistic stat = TimePhasedActionSubStatistic.getInstance(action);

		try
		{
			String classname = null;

			try
			{
				MetaDb mdb = sessionController.getMetaDbInstance();
				classname = mdb.getSimplePropertyValue(TimePhasedActionUtils.TIMEBASEDACTION_METADB + "/" + action + "/Class")[0];
			}
			catch (Throwable e)
			{
			}

			if (classname != null)
			{
                try
				{
                	@SuppressWarnings("rawtypes")
					Class c = Class.forName(classname);
                	
                	interf = ((TimePhasedActionInterface) c.newInstance());
				}
				catch (Throwable e)
				{
	                stat.error("Action not Found: " + action + ", class: " + classname, null, e);
				}
			}
		}
		catch (Throwable e)
		{
			stat.error("Error loading interface", null, e);
		}

		return interf;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TimePhasedActionBean[] getActions(SessionController sessionController, GlobalObjectClientBean clientBean) throws Exception
	{
		SystemStatistic stat = TimePhasedActionStatistic.getInstance();
		
		TimePhasedActionBean[] timePhasedActionBean = null;
		List v = new ArrayList();

		try
		{
			MetaDb mdb = sessionController.getMetaDbInstance();
			String[] allActions = mdb.listSimplePropertyBundle(TimePhasedActionUtils.TIMEBASEDACTION_METADB);

			if (allActions != null)
			{
				int len = allActions.length;

				for (int i = 0; i < len; i++)
				{
					if (hasAccess(sessionController, clientBean, allActions[i]))
					{
						TimePhasedActionBean tpab = new TimePhasedActionBean();
						String textkey = null;

						try
						{
							textkey = mdb.getSimplePropertyValue(TimePhasedActionUtils.TIMEBASEDACTION_METADB + "/" + allActions[i] + "/TextKey")[0];
						}
						catch (Throwable e)
						{
						}

						tpab.setAction(allActions[i]);
						tpab.setTextkey(textkey);
						
						v.add(tpab);
					}
				}
			}
		}
		catch (Throwable e)
		{
			stat.error("Error loading actions",null, e);
		}

		int len = v.size();

		if (len > 0)
		{
			timePhasedActionBean = (TimePhasedActionBean[]) v.toArray(new TimePhasedActionBean[len]);
		}

		return timePhasedActionBean;
	}
	
	public void findAndRunAction(SessionController sessionController, String timePhaseActionName) throws Exception
	{
		SystemStatistic stat = TimePhasedActionSubStatistic.getInstance(timePhaseActionName);
		if (stat.logInfo())
			stat.info("Looking for active actions", null, null);
		SuperObjectClientBean[] soArr = null;
		SearchClass sc = new SearchClass(sessionController);
		sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
		// The epoch date is excluded because runAction writes it to mark a finished one-off
		// action.
		sc.setAttributeNOT_EQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, new Date(0), false);
		sc.setAttributeLESS_THAN(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, new Date(), false);
		sc.setSearchClauseAND();
		if (timePhaseActionName != null)
		{
			sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, timePhaseActionName, false);
			sc.setSearchClauseAND();
		}
		sc.openSearch(GlobalObjectClientBean.CLASS_NAME, "TimePhasedActionTimerTask.run");
		soArr = sc.getItems();

		if (soArr != null)
		{
			if (stat.logDebug())
				stat.debug("found " + soArr.length + " actions", null, null);
			int len = soArr.length;
			
			for (int i = 0; i < len; i++)
			{
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) soArr[i];
				if (stat.logDebug())
					stat.debug("found action for object " + globalObject.getName(), globalObject.getID(), null);
				
				// do not run for objects in the trashbin
				if (globalObject.getParents() != null)
				{
					// check if file is open somewhere
					if (!globalObject.isLocked() && !globalObject.isLockedForSession() && !OpenFileHelper.randomFileHash.containsKey("" + globalObject.getId()))
					{				
						// Objects updated within the last 10000 ms (10 seconds) are left for a
						// later run, just as locked or open objects are skipped with only a log
						// entry.
						if (System.currentTimeMillis() - globalObject.getUpdateDate().getTime() > 10000)
						{
							runAction(stat, sessionController, globalObject);
						}
					}
					else
					{
						if (stat.logDebug())
							stat.debug("Don't run action yet, cause file is still locked", globalObject.getID(), null);
					}
				}
			}			
		}
		else
		{
			if (stat.logDebug())
				stat.debug("found no actions", null, null);
		}
	}
	
	/**
	 * Ids of objects whose action is currently running in this process; every access is
	 * synchronized on lock, so two threads never run the same object at once.
	 */
	static Set<Long> lockSet = new HashSet();
	static Object lock = new Object();
	
	public void runAction(SessionController sessionController, GlobalObjectClientBean globalObject)
	{
		runAction(TimePhasedActionStatistic.getInstance(), sessionController, globalObject);
	}
	
	/**
	 * Marks the object for repeated runs by writing PERIODIC_DATE in its own committed transaction
	 * through the admin session. It writes only when a different action name is given, or when the
	 * current date is the epoch or lies past RESET_THRESHOLD; a date already at or below the
	 * threshold is left alone. A null name keeps the object's current action.
	 */
	public static void setPeriodic(GlobalObjectClientBean object, String timePhasedAction) throws Exception
	{
		Date tpaDate = object.getTimePhasedActionDate();

		if ((timePhasedAction != null && !timePhasedAction.equals(object.getTimePhasedAction())) || tpaDate.after(RESET_THRESHOLD)
				|| tpaDate.getTime() == 0l)
		{
			try (Transaction t = new Transaction())
			{
				SessionController sc = getSessionController();

				// The object is reloaded through the admin session before its definition is built.
				object = sc.getGlobalObjectById(object.getId());

				SuperObjectClientBeanDefinition def = object.getNewDefinition(sc);

				def.setSystemOption("doNotEA", "true");
				def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(object.getLastModifier()));

				if (timePhasedAction != null)
				{
					def.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(timePhasedAction));
				}

				def.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(PERIODIC_DATE));

				object.update(def);

				t.commit();
			}
		}
	}

	/**
	 * Errors are logged and never thrown, so one failing object does not stop the caller's loop.
	 */
	public void runAction(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean globalObject)
	{
		String id = null;

		try (Transaction trans = new Transaction())
		{
			id = globalObject.getID();
			stat.count(1L);
			String action = globalObject.getTimePhasedAction();
			if (stat.logInfo())
				stat.info("running action", id, null);
			// If the class cannot be loaded, nothing runs and the object keeps its due date.
			TimePhasedActionInterface interf = loadInterface(sessionController, action);
			if (interf != null)
			{
				boolean locked = false;
				// Claims the id; if another thread already holds it, this run only logs a warning.
				synchronized (lock)
				{
					if (lockSet.contains(globalObject.getId()))
					{
						locked = true;
					}
					else
					{
						lockSet.add(globalObject.getId());
					}
				}
				if (locked == false)
				{
					try
					{
						// reload the object to read its current TimePhasedActionDate
						globalObject = sessionController.getGlobalObjectById(globalObject.getId());
						Date tpaDate = globalObject.getTimePhasedActionDate();

						// An epoch date after the reload means the action was already completed,
						// so it is not started again.
						if (tpaDate.getTime() == 0l)
						{
							if (stat.logDebug())
								stat.debug("action had just finished, won't restart", id, null);
						}
						else
						{
							// One-off dates past RESET_THRESHOLD are cleared to the epoch before
							// invoking, through a separately loaded copy in the admin session, so
							// later searches skip the object; periodic dates stay and keep it due.
							if (tpaDate.after(RESET_THRESHOLD))
							{
								SessionController sessionController2 = getSessionController();
								GlobalObjectClientBean clientBean2 = sessionController2.getGlobalObjectById(globalObject.getId());

								SuperObjectClientBeanDefinition def = globalObject.getNewDefinition(sessionController2);
								def.setSystemOption("doNotEA", "true");
								def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(clientBean2.getLastModifier()));
								def.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Date(0l)));
								clientBean2.update(def);
							}

							interf.invokeFast(stat, sessionController, globalObject, action);

							// Anything invokeFast changes, such as a date written by setPeriodic,
							// happens before the transaction is restarted and invoke runs.
							trans.restart();

							interf.invoke(stat, sessionController, globalObject, action);
						}
					}
					finally
					{
						synchronized (lock)
						{
							// Released even when invoke throws, so the id can run again.
							lockSet.remove(globalObject.getId());
						}
					}
				}
				else
				{
					if (stat.logWarn())
						stat.warn("action is already running", id, null);
				}
			}
			trans.commit();
			if (interf != null)
			{
				// invokePost runs after commit and outside lockSet; it also runs for objects
				// skipped as already running or finished.
				interf.invokePost(stat, sessionController, globalObject, action);
			}
		}
		catch (Exception e)
		{
			stat.error("Error running action", id, e);
		}
	}

	/**
	 * Admin session with its audit state set, used for the writes in setPeriodic and runAction.
	 */
	private static SessionController getSessionController()
	{
		SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("TimePhasedAction_AuditStatus");
		sc.setAuditState(AuditUtil.ACTION_EXT_NOT_ENTRY);

		return sc;
	}
}
