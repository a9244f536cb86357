/*
 * Counts the CPUs reported by the Sigar library and grades the count: fewer than 4 is CRITICAL, 4
 * to 7 is WARN, and 8 or more is OK. The status is stored on the check, logged, and recorded in
 * one detail that carries the count, with the recommended 8 as its reference.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.cmd.Shell;

public class CPUCoresCheck extends SystemCheck {

    /**
     * Single shared instance, created at class initialization with CoreSystemStatistic's singleton
     * as its parent.
     */
    private static final CPUCoresCheck instance = new CPUCoresCheck("CoreSystem.CPUCoresCheck",
            CoreSystemStatistic.class, CoreSystemStatistic.getInstance());

    private static final int CPU_COUNT_MID = 4;
    private static final int CPU_COUNT_GOOD = 8;

    public static CPUCoresCheck getInstance() {
        return instance;
    }

    protected CPUCoresCheck(String name, Class<?> logClazz, SystemStatistic parent) {
        super(name, logClazz, parent);
    }

    @Override
    public void performCheck() throws SystemCheckException {

        try {

            Shell shell = new Shell();
            Sigar sigar = shell.getSigar();
            CpuInfo[] infos = sigar.getCpuInfoList();

            // Each CpuInfo entry counts as one core, so the count is simply the length of Sigar's
            // list. An empty list gives 0 and therefore CRITICAL.
            int coreCount = infos.length;

            SystemCheckDetail detail = new SystemCheckDetail();

            detail.title = "Result";

            // Example: 6 entries fail the first test (6 < 4 is false) and pass the second (6 < 8),
            // giving WARN.
            if (coreCount < CPU_COUNT_MID) {

                performanceStatus = PerformanceStatus.CRITICAL;

                addToLog("Too few CPU cores",
                        "Checked CPU cores: " + coreCount + " cpus found, status: " + performanceStatus, null, false);
                // Both the CRITICAL and the WARN branch recommend CPU_COUNT_GOOD, not the lower
                // threshold.
                detail.detail = "Too few CPU cores detected, recommended is: " + CPU_COUNT_GOOD;

            } else if (coreCount < CPU_COUNT_GOOD) {

                performanceStatus = PerformanceStatus.WARN;

                addToLog("Could be more CPU cores",
                        "Checked CPU cores: " + coreCount + " cpus found, status: " + performanceStatus, null, false);
                detail.detail = "Too few CPU cores detected, recommended is: " + CPU_COUNT_GOOD;

            } else {

                performanceStatus = PerformanceStatus.OK;

                addToLog("Enough CPU cores found",
                        "Checked CPU cores: " + coreCount + " cpus found, status: " + performanceStatus, null, false);
                detail.detail = "CPU cores are OK";
            }

            detail.performanceStatus = performanceStatus;
            detail.performanceValue = new Double(coreCount);
            detail.performanceReferenceValue = new Double(CPU_COUNT_GOOD);
            detail.unit = "cores";

            details.add(detail);

        } catch (Exception e) {
            // Any Exception from Sigar or from building the detail is wrapped, and no detail is
            // added in that case.
            throw new SystemCheckException("Error getting cpu info", e);
        }
    }

    @Override
    public String getDescription() {
        return "Checking CPU cores of the valdator core server";
    }

    @Override
    public String getShortDescription() {
        return "CPU cores";
    }

    @Override
    public boolean offersPerformanceStatus() {
        return true;
    }

}
