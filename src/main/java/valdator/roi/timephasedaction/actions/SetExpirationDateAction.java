/*
 * Sets an expiration date of now plus a configured offset on the items of a folder and,
 * recursively, of its subfolders. Only items whose class is in SetToClassNames and whose name
 * passes the regex filter are changed. Locked items, items already carrying a date and ids held in
 * OpenFileHelper.randomFileHash are skipped. invoke reads the parameters into instance fields that
 * the helper methods then use, so the helpers depend on invoke having filled them first. A static
 * flag claimed in isRunning and cleared in invoke's finally block lets only one run proceed at a
 * time. invokeFast separately advances the periodic schedule when SetNextTimePhasedActionDate is
 * "TRUE".
 */
package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Setzt das Ablaufdatum der Einträge eines Ordners und, rekursiv, der Einträge seiner Unterordner.
 */
public class SetExpirationDateAction extends BaseAction
{

	/**
	 * Per-run parameters, overwritten at the start of each invoke and read by getExpirationDate,
	 * isSetClassName and matchFilter.
	 */
	private String timeOffset = null;
	private String timeOffsetUnit = null;
	private String[] setToClassNames = null;
	private String[] filter = null;
	private String filterExclude = null;

	/**
	 * Static lock and flag shared by all instances, claimed by isRunning(stat) and released by
	 * invoke.
	 */
	public static Object syncObj = new Object();
	public static boolean isRunning = false;

	public SetExpirationDateAction()
	{
	}

	@Override
	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		// Only folders pass, which the cast in invoke relies on.
		boolean bRet = false;
		if (clientBean instanceof FolderObjectClientBean)
		{
			String accessLevelSource = getMethodParameter(sessionController, "AccessLevelSource", action);
			bRet = clientBean.checkEffectiveAccess(AccessLevel.getAccessLevel(accessLevelSource));
		}
		return bRet;
	}

	/**
	 * Dient dazu bereits hier zu Überprüfen ob es nicht schon abbrechen könnte. (z.B. falls die Rechte des Akzesierenden Objectes nicht passen.) Wenn
	 * hier bereits false zurückgegeben wird, läuft dieser Actions Prozess gar nicht erst in die invoke Methode ein
	 */
	@Override
	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, String className, String action) throws Exception
	{
		boolean bRet = false;
		// Case-insensitive comparison with the folder class name.
		if (className.equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME))
		{
			bRet = true;
		}
		return bRet;
	}
	
	
	@Override
	public void invokeFast(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		if (clientBean != null && action != null)
		{
			String setNextTimePhasedActionDate = getMethodParameter(sessionController, "SetNextTimePhasedActionDate", action);
			// Only the text "TRUE" in any case triggers the schedule update; null or anything else
			// skips it.
			if (setNextTimePhasedActionDate != null && setNextTimePhasedActionDate.equalsIgnoreCase("TRUE"))
			{
				// Setzt das naechste Ausfuehrungsdatum des aktuellen TimePhasedAction Objektes
				TimePhasedActionUtils.setPeriodic(clientBean, null);
			}
		}
	}
	

	@Override
	public boolean isRunning(SystemStatistic stat)
	{
		synchronized (syncObj)
		{
			if (!isRunning)
			{
				isRunning = true;
				return false;
			}
			else
				return true;
		}
	}

	/**
	 * invoke Methode die eigentliche action. Zeit-beanspruchender Code ist hier eingefuegt.
	 */
	@Override
	public void invoke(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		// The finally block releases the running flag even when the run throws, so a failed run
		// does not block later ones.
		try
		{
			if (clientBean != null && action != null)
			{
				timeOffset = getMethodParameter(sessionController, "TimeOffset", action);
				timeOffsetUnit = getMethodParameter(sessionController, "TimeOffsetUnit", action);
				setToClassNames = getMethodParameterArray(sessionController, "SetToClassNames", action);
				filter = getMethodParameterArray(sessionController, "Filter", action);
				filterExclude = getMethodParameter(sessionController, "FilterExclude", action);
				
				// TimeOffset, TimeOffsetUnit and at least one class name are required, otherwise
				// nothing happens and no error is raised; Filter and FilterExclude are optional.
				if (timeOffset != null && timeOffset.length() > 0 && 
						timeOffsetUnit != null && timeOffsetUnit.length() > 0 &&
						setToClassNames != null && setToClassNames.length > 0)
				{
					FolderObjectClientBean folder = (FolderObjectClientBean) clientBean;
					setExpirationDateInternal(stat, sessionController, getItems(folder));
				}
			}
		}
		finally
		{
			isRunning = false;
		}
	}

	/**
	 * aktualisiere das Ablaufdatum
	 * 
	 * @throws Exception
	 */
	private void setExpirationDateInternal(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean[] items) throws Exception
	{
		// A null item array counts as empty.
		int len = items != null ? items.length : 0;

		for (int i = 0; i < len; i++)
		{
			if (items[i] != null)
			{
				setExpirationDate(stat, sessionController, items[i]);
				// Each item is handled before its children, and subfolders recurse depth-first
				// with one getItems call per level.
				if (items[i] instanceof FolderObjectClientBean)
				{
					setExpirationDateInternal(stat, sessionController, getItems((FolderObjectClientBean) items[i]));
				}
			}
		}

	}

	/**
	 * Setzt das Ablaufdatum fuer die uebergebene Bean
	 * 
	 * @param sessionController
	 * @param clientBean
	 * @throws Exception
	 */
	private void setExpirationDate(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean) throws Exception
	{
		if (isSetClassName(clientBean) && matchFilter(clientBean))
		{
			Date d = getExpirationDate(clientBean);
			if (d != null)
			{
				// The date is written only if the item is neither locked nor locked for the
				// session, has no expiration date or one equal to the epoch (time 0), and its id
				// is not a key in randomFileHash.
				if (!clientBean.isLocked() && !clientBean.isLockedForSession() && (clientBean.getExpirationDate() == null || clientBean.getExpirationDate().getTime() == 0) &&
						!OpenFileHelper.randomFileHash.containsKey("" + clientBean.getId()))
				{
					SuperObjectClientBeanDefinition def = clientBean.getNewDefinition(sessionController);
					// The last modifier is written back with the bean's current value in the same
					// update as the new date.
					def.setSystemOption("doNotEA", "true");
					def.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(d));
					def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(clientBean.getLastModifier()));

					clientBean.update(def);

					if (stat.logDebug())
						stat.debug("SetExpirationDateAction to : " + clientBean.getName() + ", Date : " + d, clientBean.getID(), null);
				}
				else
				{
					if (stat.logInfo())
						stat.info("Object is still in use, do not set ExpirationDate", clientBean.getID(), null);
				}
			}

		}
	}

	/**
	 * Berechnet das Ablaufdatum des uebergebene Objectes
	 * 
	 * @param clientBean
	 * @return Date
	 * @throws Exception
	 */
	private Date getExpirationDate(GlobalObjectClientBean clientBean) throws Exception
	{
		// A non-numeric offset throws NumberFormatException, while a negative one yields a date in
		// the past.
		int iTimeOffset = Integer.parseInt(timeOffset);
		Date dRet = null;
		// create Date with offset
		Date dAct = new Date(System.currentTimeMillis());

		Date d = dAct;
		// The deprecated Date getters give years since 1900 and 0-based months, hence the +1900
		// below, and the months match GregorianCalendar's 0-based months.
		int year = d.getYear();
		int month = d.getMonth();
		int date = d.getDate();
		int hours = d.getHours();
		int minutes = d.getMinutes();
		int seconds = d.getSeconds();

		// Unit codes are case-sensitive: "m" means months, "M" means minutes.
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
			// If handleException returns without throwing, the date is computed with no offset.
			ExceptionUtils.handleException("TimeOffsetUnit '" + timeOffsetUnit + "' not supported (only: y,m,d,h,M,s)",
					"valdator.roi.remote.exception.TimeOffsetUnitNotSupported", 40);
		}

		// GregorianCalendar is lenient by default and rolls overflow forward: hour 23 plus 5
		// becomes 04 on the next day, and day 31 moved into February spills into March.
		dRet = new GregorianCalendar(year + 1900, month, date, hours, minutes, seconds).getTime();

		return dRet;
	}

	/**
	 * Ueberprueft ob die uebergebene Bean ein SetClass Objekt zurueckgibt.
	 * 
	 * @param clientBean
	 * @return boolean - true wenn das uebergbene Objekt eine Ausgewaehlte Klasse ist
	 * @throws Exception
	 */
	private boolean isSetClassName(GlobalObjectClientBean clientBean) throws Exception
	{
		// Case-insensitive match of the bean's class name against each configured name; invoke
		// guarantees the array is non-empty.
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
	 * Ueberprueft den Namen dess Uebergebenen Objektes mit dem uebergebenen Filter
	 * 
	 * @param clientBean
	 * @return boolean - true wenn das Objekt mit dem Filter uebereinstimmt
	 * @throws Exception
	 */
	private boolean matchFilter(GlobalObjectClientBean clientBean) throws Exception
	{
		// With no filter every name passes. Include mode passes a name only if some regex matches
		// it whole, as String.matches requires; exclude mode passes it unless one matches, so
		// filter ".*\\.tmp" with FilterExclude TRUE rejects "a.tmp".
		boolean bRet = false;

		if (filterExclude != null && filterExclude.equalsIgnoreCase("TRUE"))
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

					if (filterExclude != null && filterExclude.equalsIgnoreCase("TRUE"))
					{
						bRet = false;
					}
					else
					{
						bRet = true;
					}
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

	/**
	 * Liefert die Eintraege des Ordners, gefiltert nach dem Ablaufdatum.
	 * 
	 * @param folder
	 * @return GlobalObjectClientBean[]
	 * @throws Exception
	 */
	private GlobalObjectClientBean[] getItems(FolderObjectClientBean folder) throws Exception
	{
		// Passes the expiration-date attribute with new Date(0) as the query criterion, and each
		// call covers only one folder level.
		GlobalObjectClientBean[] items = folder.getItems(false, new String[]
		{ GlobalObjectClientBean.CLASS_NAME }, new String[]
		{ GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE }, new Object[]
		{ new Date(0) }, new int[]
		{ 0 },
				new boolean[]
				{ false },
				new int[]
				{ 1 },
				null, null, null);

		return items;
	}

}
