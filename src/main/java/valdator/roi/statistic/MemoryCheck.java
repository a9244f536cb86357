/*
 * Grades the JVM's configured maximum heap and adds three detail entries: the max heap against
 * thresholds, the initial heap against the max, and the current free heap. The -Xmx and -Xms
 * values come from JavaUtils.getMemory and are divided by 1024 twice to compare in MB, while free
 * memory comes from Runtime. Any exception is rethrown as a SystemCheckException.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemStatistic;

import java.text.DecimalFormat;

public class MemoryCheck extends SystemCheck {
	private static final MemoryCheck instance = new MemoryCheck("CoreSystem.MemoryCheck", CoreSystemStatistic.class, CoreSystemStatistic.getInstance());

	/**
	 * Thresholds are in MB, so they are compared with the max heap only after it has been divided
	 * by 1024 twice.
	 */
	private static final int MEM_MID = 4 * 1024; // 4 GB MID
	private static final int MEM_GOOD = 8 * 1024; // 8 GB GOOD

	protected MemoryCheck(String name, Class<?> logClazz, SystemStatistic parent) {
		super(name, (Class) logClazz, parent);
	}

	public static MemoryCheck getInstance() {
		return instance;
	}

	@Override
	public void performCheck() throws SystemCheckException {
		SystemCheckDetail detail = new SystemCheckDetail();
		details.add(detail);

		detail.unit = "MB";

		try {
			Runtime runtime = Runtime.getRuntime();

			long maxMemory = JavaUtils.getMemory("-xmx");
			long initMemory = JavaUtils.getMemory("-xms");
			long freeMemory = runtime.freeMemory();

			DecimalFormat df = new DecimalFormat("0.00");

			detail.title = "Result";
			// E.g. an -Xmx of 2048 MB is CRITICAL, 6144 MB is WARN, 12288 MB is OK and 20480 MB is
			// WARN as probably too high; exactly 16384 MB is still OK because the upper test is
			// strictly greater.
			if (maxMemory / 1024.0 / 1024.0 < MEM_MID) {
				performanceStatus = PerformanceStatus.CRITICAL;
				addToLog("Too few JVM Memory", "Your max JVM memory is too low you need at least 4GB RAM, at the moment you have: " + df.format(maxMemory / 1024.0 / 1024.0) + " MB", null, false);
				detail.detail = "Too few JVM Memory";
			} else if ((maxMemory / 1024.0 / 1024.0) < (MEM_GOOD)) {
				performanceStatus = PerformanceStatus.WARN;
				addToLog("JVM Memory could be more",
						"Your JVM memory could be higher, 8GB is optimal, at the moment you have: " + df.format(maxMemory / 1024.0 / 1024.0) + " MB", null, false);
				detail.detail = "Too few JVM Memory";
			} else if ((maxMemory / 1024.0 / 1024.0) > (16 * 1024)) {
				performanceStatus = PerformanceStatus.WARN;
				addToLog("JVM Memory is probably too high",
						"Your JVM memory is probably too high, more than 16 GB can lead to JVM freezes, when garbage collection is running, at the moment you have: "
								+ df.format(maxMemory / 1024.0 / 1024.0) + " MB",
						null, false);
				detail.detail = "JVM Memory probably too high";
			} else {
				performanceStatus = PerformanceStatus.OK;
				addToLog("JVM Memory is optimal", "Your JVM memory is optimal: " + df.format(maxMemory / 1024.0 / 1024.0), null, false);
				detail.detail = "JVM Memory optimal";
			}

			detail.performanceStatus = performanceStatus;
			detail.performanceValue = new Double(maxMemory / 1024.0 / 1024.0);
			// The reference shown beside the max heap is always the 8 GB optimum.
			detail.performanceReferenceValue = new Double(MEM_GOOD);

			detail.link = new SystemLink();
			detail.link.setLink(SystemStatistic.getLink("jvmram"));
			detail.link.setDescription("More info");

			// The variable is reused, so each entry is complete before a new detail object
			// replaces it here.
			detail = new SystemCheckDetail();
			details.add(detail);

			detail.title = "Info";
			detail.unit = "MB";
			// WARN when max minus initial exceeds 512; either way the entry shows Xms in MB with
			// Xmx as its reference.
			if ((maxMemory - initMemory) > 512) {
				detail.performanceStatus = PerformanceStatus.WARN;
				detail.detail = "JVM XMS Memory settings: it is better to set -Xms to the same value as -Xmx";
			} else {
				detail.performanceStatus = PerformanceStatus.OK;
				detail.detail = "JVM XMS Memory settings";
			}
			detail.performanceValue = new Double(initMemory / 1024.0 / 1024.0);
			detail.performanceReferenceValue = new Double(maxMemory / 1024.0 / 1024.0);

			detail = new SystemCheckDetail();
			details.add(detail);
			// Free memory is reported as INFO against the 4 GB threshold and does not change
			// performanceStatus.
			detail.detail = "Free JVM Memory";
			detail.title = "Info";
			detail.unit = "MB";
			detail.performanceStatus = PerformanceStatus.INFO;
			detail.performanceValue = new Double(freeMemory / 1024.0 / 1024.0);
			detail.performanceReferenceValue = new Double(MEM_MID);

		} catch (Exception e) {
			throw new SystemCheckException("Error getting memory info", e);
		}
	}

	@Override
	public String getDescription() {
		return "Checking JVM Memory of the valdator core server";
	}

	@Override
	public String getShortDescription() {
		return "JVM Memory";
	}

	@Override
	public boolean offersPerformanceStatus() {
		return true;
	}

}
