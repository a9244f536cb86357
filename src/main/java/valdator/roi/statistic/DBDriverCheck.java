/*
 * Reports whether the database driver in use is Drizzle-JDBC and grades it with one detail. A
 * shared instance, with CoreSystemStatistic's instance as its parent, is built at class load.
 * performCheck asks the session controller for the driver name, attaches a more-information link
 * and sets the inherited performanceStatus.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.SessionControllerAdmin;

public class DBDriverCheck extends SystemCheck
{
	private static final DBDriverCheck instance = new DBDriverCheck("CoreSystem.DBDriverCheck", CoreSystemStatistic.class, CoreSystemStatistic.getInstance());

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected DBDriverCheck(String name, Class<?> logClazz, SystemStatistic parent)
	{
		super(name, (Class) logClazz, parent);
	}

	public static DBDriverCheck getInstance()
	{
		return instance;
	}

	@Override
	public void performCheck() throws SystemCheckException
	{
		try
		{

			SystemCheckDetail detail = new SystemCheckDetail();
			String dbDriverName = SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic").getDatabaseDriverName();

			// The link is attached in both branches, whatever driver is found.
			SystemLink link = new SystemLink();
			link.setDescription("More information");
			link.setLink(SystemStatistic.getLink("drizzle"));
			detail.link = link;
			detail.title = "Result";

			// The match ignores case, and a null name falls to the OK branch. So only Drizzle-JDBC
			// yields WARN, and this check never reports CRITICAL.
			if (dbDriverName != null && dbDriverName.equalsIgnoreCase("Drizzle-JDBC"))
			{
				detail.detail = "The used jdbc driver is not optimal, please switch to the offical mysql jdbc driver";
				performanceStatus = PerformanceStatus.WARN;
			}
			else
			{
				detail.detail = "The used jdbc driver is ok";
				performanceStatus = PerformanceStatus.OK;
			}

			detail.performanceStatus = performanceStatus;
			details.add(detail);

		}
		catch (Exception e)
		{
			// Any exception, including one from looking up the controller, is rethrown as
			// SystemCheckException with its cause.
			throw new SystemCheckException("Error getting jdbc driver information", e);
		}

	}

	@Override
	public String getDescription()
	{
		return "Checking database driver, if drizzle jdbc driver is used.";
	}

	@Override
	public String getShortDescription()
	{
		return "Checking database driver";
	}

	@Override
	public boolean offersPerformanceStatus()
	{
		return true;
	}

}
