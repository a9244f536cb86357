/*
 * Reports free disk space in one configured directory for an identifier, grading it OK, WARN or
 * CRITICAL as a single SystemCheckDetail; unlike IOBenchCheck it writes no test data. getInstance
 * keeps one cached check per identifier until removeInstance drops it. performCheck stores the
 * grade from checkFreeSpace as the check's status and wraps any exception in SystemCheckException.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IOSizeCheck extends SystemCheck {

    private String path;

    private static Map<String, IOSizeCheck> instances = new HashMap<String, IOSizeCheck>();

    private String  ident;

    protected IOSizeCheck(String name, Class<?> logClazz, SystemStatistic parent, String ident,
            String path) {
        super(name, (Class) logClazz, parent);
        this.ident = ident;
        this.path  = path;
    }

    /**
     * A later call with another path returns the cached check unchanged, so a new path needs
     * removeInstance first.
     */
    public static IOSizeCheck getInstance(String ident, String path) {

        IOSizeCheck instance = instances.get(ident);
        if (instance == null) {
            instance = new IOSizeCheck("CoreSystem.IOSizeCheck_" + ident, CoreSystemStatistic.class,
                    CoreSystemStatistic.getInstance(), ident, path);
            instances.put(ident, instance);
        }

        return instance;

    }

    public void removeInstance() {

        instances.remove(ident);
        this.parent.unregisterCheck(this);

    }

    /**
     * Measures free space against a reference of 20480 MB (20 GiB): below 8 GiB is CRITICAL, below
     * 20 GiB is WARN, and both are logged. For example, 15 GiB free shows 15360 MB and gives WARN,
     * where IOBenchCheck's 10 GiB limit would give OK.
     */
    private PerformanceStatus checkFreeSpace() {
        SystemCheckDetail detail = new SystemCheckDetail();
        this.details.add(detail);

        File f = new File(path);

        // Creating a missing directory lets getFreeSpace report on it.
        if (!f.exists()) {
            f.mkdirs();
        }

        detail.unit  = "MB";
        detail.performanceValue = f.getFreeSpace() / 1024d / 1024d;
        detail.performanceReferenceValue = 20480;

        detail.title = "Info";
        detail.detail = "Free disk space in " + this.path;
        
        if (f.getFreeSpace() < (8l * 1024l * 1024l * 1024l)) {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
            addToLog("Not enough space on device", "Disk space is too low", null, true);
            return PerformanceStatus.CRITICAL;
        } else if (f.getFreeSpace() < (20l * 1024l * 1024l * 1024l)) {
            detail.performanceStatus = PerformanceStatus.WARN;
            addToLog("Not enough space on device", "Disk space is getting to low", null, true);
            return PerformanceStatus.WARN;
        }
        detail.performanceStatus = PerformanceStatus.OK;
        return PerformanceStatus.OK;
    }

    @Override
    public void performCheck() throws SystemCheckException {

        try {

            PerformanceStatus tmpStatus = this.checkFreeSpace();

            // Both branches store the grade, so the status is the free-space result in every case.
            if (tmpStatus == PerformanceStatus.CRITICAL) {
                performanceStatus = tmpStatus;
                return;
            } else {
                performanceStatus = tmpStatus;
            }

            
        } catch (Exception e) {
            throw new SystemCheckException("Error performing IO benchmark", e);
        }

    }

    @Override
    public boolean offersPerformanceStatus() {
        return true;
    }

    @Override
    public String getDescription() {
        return "Checking free dsisk space of the valdator core server (" + this.ident + ")";
    }

    @Override
    public String getShortDescription() {
        return "Disk space (" + this.ident + ")";
    }

}
