/*
 * Grades the machine's load average against its number of CPU entries and records the result as a
 * single detail. One shared instance is built when the class loads, with CoreSystemStatistic's
 * instance as its parent, and getInstance hands it out. Each performCheck call reads the CPU list
 * and the load averages from Sigar through a fresh Shell. It then sets the inherited
 * performanceStatus, writes a log entry and appends one SystemCheckDetail to the inherited details
 * list.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.cmd.Shell;

public class CPULoadCheck extends SystemCheck
{
	private static final CPULoadCheck instance = new CPULoadCheck("CoreSystem.CPULoadCheck", CoreSystemStatistic.class, CoreSystemStatistic.getInstance());

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected CPULoadCheck(String name, Class<?> logClazz, SystemStatistic parent)
	{
		// The raw cast, with its suppressed warnings, lets a Class<?> be passed to the superclass
		// constructor.
		super(name, (Class) logClazz, parent);
	}

	public static CPULoadCheck getInstance()
	{
		return instance;
	}

	@Override
	public void performCheck() throws SystemCheckException
	{
		try
		{
			Shell shell = new Shell();
			Sigar sigar = shell.getSigar();

			CpuInfo[] infos = sigar.getCpuInfoList();
			// Each CpuInfo entry counts as one core, so both thresholds below scale with this
			// count.
			int coreCount = infos.length;

			double[] load = sigar.getLoadAverage();

			SystemCheckDetail detail = new SystemCheckDetail();
			detail.title = "Result";

			// Only the middle of the three load averages decides the state. With 4 cores, 9 is
			// CRITICAL because it is above 8, 6 is WARN because it is above 4, and exactly 4 is
			// OK, since both tests are strictly greater.
			if (load[1] > coreCount * 2)
			{
				performanceStatus = PerformanceStatus.CRITICAL;
				addToLog("Load too high", "The load of the machine is too high: " + load[0] + ", " + load[1] + ", " + load[2] + ", status: " + performanceStatus, null, false);
				detail.detail = "The load of the machine is too high, this could be, because the process is waiting for disk or ram";
			}
			else if (load[1] > coreCount)
			{
				performanceStatus = PerformanceStatus.WARN;
				addToLog("Load a bit too high", "The load of the machine is a bit too high: " + load[0] + ", " + load[1] + ", " + load[2] + ", status: " + performanceStatus, null, false);
				detail.detail = "The load of the machine is a bit too high, this could be, because the process is waiting for disk or ram";
			}
			else
			{
				performanceStatus = PerformanceStatus.OK;
				addToLog("Load is OK", "The load of the machine is OK: " + load[0] + ", " + load[1] + ", " + load[2] + ", status: " + performanceStatus, null, false);
				detail.detail = "Load is OK";
			}

			detail.performanceStatus = performanceStatus;
			// The detail's value is the same middle load average that chose the state, so the
			// shown number matches the verdict.
			detail.performanceValue = Double.valueOf(new Double(load[1]));
			detail.performanceReferenceValue = Double.valueOf(0);
			details.add(detail);

		}
		catch (Exception e)
		{
			// Any failure, whether from Sigar or from logging, is rethrown as SystemCheckException
			// with its cause.
			throw new SystemCheckException("Error getting cpu info", e);
		}

	}

	@Override
	public String getDescription()
	{
		return "Checking CPU load of the valdator core server";
	}

	@Override
	public String getShortDescription()
	{
		return "CPU load";
	}

	@Override
	public boolean offersPerformanceStatus()
	{
		return true;
	}

}
