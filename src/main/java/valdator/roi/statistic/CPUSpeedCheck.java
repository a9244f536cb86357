/*
 * Grades the CPU clock speed reported by Sigar against two fixed thresholds and records one
 * detail. A shared instance, with CoreSystemStatistic's instance as its parent, is built at class
 * load and returned by getInstance. performCheck reads the CPU list through a new Shell and picks
 * a speed. It then sets the inherited performanceStatus, logs the outcome and appends a detail
 * whose reference value is the good threshold.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.cmd.Shell;

public class CPUSpeedCheck extends SystemCheck
{
	private static final CPUSpeedCheck instance = new CPUSpeedCheck("CoreSystem.CPUSpeedCheck", CoreSystemStatistic.class, CoreSystemStatistic.getInstance());

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected CPUSpeedCheck(String name, Class<?> logClazz, SystemStatistic parent)
	{
		super(name, (Class) logClazz, parent);
	}

	public static CPUSpeedCheck getInstance()
	{
		return instance;
	}

	/**
	 * Speeds are in MHz. Below CPU_SPEED_MID is CRITICAL, from it up to just below CPU_SPEED_GOOD
	 * is WARN, and CPU_SPEED_GOOD and above is OK.
	 */
	private final static int CPU_SPEED_MID = 2600;
	private final static int CPU_SPEED_GOOD = 3000;

	@Override
	public void performCheck() throws SystemCheckException
	{
		try
		{
			Shell shell = new Shell();
			Sigar sigar = shell.getSigar();

			int cpuSpeed = 0;
			CpuInfo[] infos = sigar.getCpuInfoList();
			// Each pass overwrites cpuSpeed, so the figure used is that of the last entry. With an
			// empty list it stays 0 and lands in CRITICAL.
			for (CpuInfo info : infos)
			{
				cpuSpeed = info.getMhz();
			}

			SystemCheckDetail detail = new SystemCheckDetail();
			detail.title = "Result";

			// For example, 2500 MHz gives CRITICAL, 2800 gives WARN and 3000 gives OK.
			if (cpuSpeed < CPU_SPEED_MID)
			{
				performanceStatus = PerformanceStatus.CRITICAL;
				addToLog("CPU too slow", "Checked CPU speed: " + cpuSpeed + " MHz, status: " + performanceStatus, null, false);
				detail.detail = "CPU speed is too slow, recommended is: > " + CPU_SPEED_GOOD + " MHz";
			}
			else if (cpuSpeed < CPU_SPEED_GOOD)
			{
				performanceStatus = PerformanceStatus.WARN;
				addToLog("CPU could be faster", "Checked CPU speed: " + cpuSpeed + " MHz, status: " + performanceStatus, null, false);
				detail.detail = "CPU speed is ok, but could be better, recommended is: > " + CPU_SPEED_GOOD + " MHz";
			}
			else
			{
				performanceStatus = PerformanceStatus.OK;
				addToLog("CPU speed is good", "Checked CPU speed: " + cpuSpeed + " MHz, status: " + performanceStatus, null, false);
				detail.detail = "CPU speed is OK";
			}

			detail.performanceStatus = performanceStatus;
			detail.performanceValue = Double.valueOf(cpuSpeed);
			detail.performanceReferenceValue = Double.valueOf(CPU_SPEED_GOOD);
			detail.unit = "MHz";
			details.add(detail);

		}
		catch (Exception e)
		{
			// Any failure from Sigar or logging is rethrown as SystemCheckException with its
			// cause.
			throw new SystemCheckException("Error getting cpu info", e);
		}

	}

	@Override
	public String getDescription()
	{
		return "Checking CPU core speed of the valdator core server";
	}

	@Override
	public String getShortDescription()
	{
		return "CPU speed";
	}

	@Override
	public boolean offersPerformanceStatus()
	{
		return true;
	}

}
