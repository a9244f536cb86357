package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemStatistic;

/**
 * test the JMS memory marks against the memory settings of the JVM
 * 
 */
@SuppressWarnings("rawtypes")
public class JMSCheck extends SystemCheck
{
	/**
	 * Single shared check, created at class load with the CoreStatistic instance as parent.
	 */
	private static final JMSCheck instance = new JMSCheck("CoreSystem.JMSCheck",CoreStatistic.class,CoreStatistic.getInstance());

	@SuppressWarnings("unchecked")
	protected JMSCheck(String name, Class<?> logClazz, SystemStatistic parent)
	{
		super(name, (Class) logClazz, parent);
	}

	public static JMSCheck getInstance()
	{
		return instance;
	}

	/**
	 * Adds two details, MaxMemoryMark then HighMemoryMark, each measured against the -Xmx value.
	 * The inherited performanceStatus ends up holding the worse of both results.
	 */
	public void performCheck()
			throws SystemCheckException
	{
		SystemCheckDetail detail  = new SystemCheckDetail();
		// The detail is added before any value is read, so a failure while reading leaves it in
		// the list with no fields set.
		details.add(detail);

		try
		{
			long maxMemory = JavaUtils.getMemory("-xmx"); // java max memory in bytes
			
			long highMemoryMark = JBossUtils.getJmsHighMemoryMark();// jms high memory mark in bytes
			long maxMemoryMark = JBossUtils.getJmsMaxMemoryMark();// jms max memory mark in bytes
			// result is performance status in mb (not bytes)
			
			
			detail.title = "Result MaxMemoryMark";
			long diff = maxMemoryMark - maxMemory;
			// The 500 MB tests must come before the 200 MB ones, or a large gap would only warn.
			// Example: -Xmx 2048 MB with MaxMemoryMark 2400 MB gives a diff of 352 MB, which
			// passes no 500 MB test and warns as too high. A gap of 200 MB or less either way is
			// OK.
			if (Math.abs(diff) > 500 * 1024 * 1024 && diff > 0)// the diff is more than 500MB
			// and max java memory is less
			{
				performanceStatus = SystemCheck.PerformanceStatus.CRITICAL;
				detail.detail = "The JMS MaxMemoryMark setting is too high, it should not exceed the -Xmx value of the JVM";
			}
			else if (Math.abs(diff) > 500 * 1024 * 1024 && diff < 0)// the diff is more than 500MB
			// and max java memory is greater
			{
				performanceStatus = SystemCheck.PerformanceStatus.CRITICAL;
				detail.detail = "The JMS MaxMemoryMark setting is too low, it should be the same as the -Xmx value of the JVM";
			}
			else if (Math.abs(diff) > 200 * 1024 * 1024 && diff > 0)// the diff is more than 200MB
			// and max java memory is less
			{
				performanceStatus = SystemCheck.PerformanceStatus.WARN;
				detail.detail = "The JMS MaxMemoryMark setting is slightly too high, it should not exceed the -Xmx value of the JVM";
			}
			else if (Math.abs(diff) > 200 * 1024 * 1024 && diff < 0)// the diff is more than 200MB
			// and max java memory is greater
			{
				performanceStatus = SystemCheck.PerformanceStatus.WARN;
				detail.detail = "The JMS MaxMemoryMark setting is slightly too low, it should be the same as the -Xmx value of the JVM";
			}
			else
			{
				performanceStatus = SystemCheck.PerformanceStatus.OK;
				detail.detail = "The JMS MaxMemoryMark setting is ok";
			}
			// Values are shown in MB, e.g. 2147483648 bytes gives 2048.0.
			detail.performanceValue = new Double(maxMemoryMark/1024.0/1024.0);
			detail.unit = "MB";
			detail.performanceReferenceValue = new Double(maxMemory/1024.0/1024.0);
			
			detail.performanceStatus = performanceStatus;
			SystemLink link = new SystemLink();
			link.setDescription("More info");
			link.setLink(SystemStatistic.getLink("jms"));
			detail.link = link;
			
			
			
			// now test high memory mark
			SystemCheck.PerformanceStatus maxMemoryMarkStatus = performanceStatus;
			detail = new SystemCheckDetail();
			details.add(detail);
			detail.title = "Result HighMemoryMark";
			diff = highMemoryMark - maxMemory;
			// Any HighMemoryMark above -Xmx is critical. Below it, up to 800 MB lower is OK, more
			// than 800 MB lower warns and more than 1500 MB lower is critical. Example: -Xmx 4096
			// MB with HighMemoryMark 3000 MB is 1096 MB lower and warns.
			if (diff > 0)
			// and max java memory is smaller
			{
				performanceStatus = SystemCheck.PerformanceStatus.CRITICAL;
				detail.detail = "The JMS HighMemoryMark setting is too high, it should not exceed the -Xmx value of the JVM";
			}
			else if (diff < -1500 * 1024 * 1024)
			// and max java memory is greater about 1500 mb
			{
				performanceStatus = SystemCheck.PerformanceStatus.CRITICAL;
				detail.detail = "The JMS HighMemoryMark setting is too low, it should be slightly lower than"
						+ " the -Xmx value of the JVM (about 500 MB lower)";
			}
			else if (diff < -800 * 1024 * 1024)
			// and max java memory is greater about 800 mb
			{
				performanceStatus = SystemCheck.PerformanceStatus.WARN;
				detail.detail = "The JMS HighMemoryMark setting is slightly too high, it should be slightly lower than"
						+ " the -Xmx value of the JVM (about 500 MB lower)";
			}
			else
			{
				performanceStatus = SystemCheck.PerformanceStatus.OK;
				detail.detail = "The JMS HighMemoryMark setting is ok";
			}
			
			detail.performanceValue = new Double(highMemoryMark/1024.0/1024.0);
			detail.unit = "MB";
			// The reference is -Xmx minus 500 MB, e.g. 4096 MB gives 3596.0.
			detail.performanceReferenceValue = new Double((maxMemory/1024.0/1024.0)-500);
			
			detail.performanceStatus = performanceStatus;
			// the check as a whole takes the worse of both results
			if (maxMemoryMarkStatus.ordinal() > performanceStatus.ordinal())
			{
				performanceStatus = maxMemoryMarkStatus;
			}
			link = new SystemLink();
			link.setDescription("More info");
			link.setLink(SystemStatistic.getLink("jms"));
			detail.link = link;
		}
		catch (Exception e)
		{
			// Any failure while reading or comparing is rethrown as SystemCheckException with the
			// cause kept.
			throw new SystemCheckException("Error getting SuperObjectCache info",e);
		}
	}

	public String getDescription()
	{
		return "Checking JMS settings";
	}

	public String getShortDescription()
	{
		return "JMS";
	}

	public boolean offersPerformanceStatus()
	{
		return true;
	}

}
