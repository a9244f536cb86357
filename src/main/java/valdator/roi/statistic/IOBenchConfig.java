/*
 * Stores the identifier/path pairs to benchmark as property bundles ioBench_1..n under one meta-db
 * key, and keeps the registered IOBenchCheck and IOSizeCheck instances in step with them.
 * getConfig builds the form: stored pairs when no values are given, otherwise the submitted values
 * renumbered without blanks or repeated identifiers, always followed by one empty pair. setConfig
 * saves a submission in one transaction. It first drops every check for the old identifiers, then
 * writes and re-registers the new pairs, then deletes leftover bundles.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemConfig;
import valdator.commons.statistic.SystemConfigAttribute;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SystemStatisticHelper;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IOBenchConfig extends SystemConfig {

    /**
     * Single shared configuration object, created when the class loads.
     */
    private final static IOBenchConfig instance = new IOBenchConfig("CoreSystem.IOBenchConfig",
            CoreSystemStatistic.getInstance());

    protected IOBenchConfig(String name, SystemStatistic parent) {
        super(name, parent);
    }

    public static IOBenchConfig getInstance() {
        return instance;
    }

    @Override
    public String getDescription() {
        return "Configure paths, that should be performanced checked. Each entry needs a unique identifier and an existing path on the local filesystem of the valdator core server";
    }

    @Override
    public String getShortDescription() {
        return "IO benchmark configuration";
    }

    /**
     * Rebuilds the stored list from the configData keys Identifier_k and Path_k for k = 1..100.
     * Bundle ioBench_k is overwritten in place, and any old bundle whose number is not reused is
     * deleted at the end. For example, three stored bundles and two valid pairs leave ioBench_1
     * and ioBench_2 rewritten and ioBench_3 deleted. Changes are committed only when t.commit() is
     * reached.
     */
    @SuppressWarnings("unused")
    @Override
    public void setConfig(Map<String, Object> configData) throws Exception {

        try (Transaction t = new Transaction()) {
            int counter = 1;
            String baseKey = "MAIN_MODULE_MANAGEMENT/roi/control/statistic/io";
            SessionController sc = SystemStatisticHelper.getSessionController();
            MetaDbUtils mdbU = new MetaDbUtils(sc);
            Set<String> present = new HashSet<String>();
            // Every existing bundle name is first recorded as present; names reused below are
            // taken out, and the rest are deleted.
            String[] ioList = MetaDbSuperCache.listSimplePropertyBundles(sc, baseKey);

            if (ioList != null) {
                for (String io : ioList) {

                    present.add(io);
                    String ident = MetaDbSuperCache.getSimplePropertyValue(sc, baseKey + "/" + io + "/Ident", null);

                    // getInstance never returns null: for an ident with no cached check it creates
                    // one with a null path, which is then removed at once. Either way, no check
                    // stays cached for an old identifier, so the getInstance(ident, path) calls
                    // below build checks with the new paths.
                    IOBenchCheck bench = IOBenchCheck.getInstance(ident, null);
                    if (bench != null) {
                        bench.removeInstance();
                    }

                    IOSizeCheck size = IOSizeCheck.getInstance(ident, null);
                    if (size != null) {
                        size.removeInstance();
                    }

                }
            }

            // counter advances only when a pair is saved. Saved entries are therefore numbered
            // 1..n with no gaps, while every submitted pair 1..100 is read, so a blank pair is
            // skipped.
            for (int i = 0; i < 100; i++) {
                String ident = (String) configData.get("Identifier_" + (i + 1));
                String path = (String) configData.get("Path_" + (i + 1));

                if ((ident != null) && (ident.trim().length() > 0)) {

                    if ((path != null) && (path.trim().length() > 0)) {

                        // Creates the bundle chain down to ioBench_counter, with one bundle class
                        // per path segment, before its two values are set.
                        mdbU.createMetaDbPath(
                                new String[] { "MAIN_MODULE_MANAGEMENT", "roi", "control", "statistic", "io", "ioBench_" + counter },
                                new String[] { MetaDbPropertyBundleObjectClientBean.CLASS_NAME, MetaDbPropertyBundleObjectClientBean.CLASS_NAME,
                                        MetaDbPropertyBundleObjectClientBean.CLASS_NAME, MetaDbPropertyBundleObjectClientBean.CLASS_NAME,
                                        MetaDbPropertyBundleObjectClientBean.CLASS_NAME, MetaDbPropertyBundleObjectClientBean.CLASS_NAME });

                        SystemStatisticHelper.setConfigValueString(baseKey + "/" + "ioBench_" + counter, "Ident", ident);
                        SystemStatisticHelper.setConfigValueString(baseKey + "/" + "ioBench_" + counter, "Path", path);

                        present.remove("ioBench_" + counter);
                        
                        // Clearing the cache for both values, the bundle and the base key stops
                        // later reads, such as getConfig and the next setConfig listing, from
                        // returning stale entries.
                        MetaDbSuperCache.invalidate(baseKey + "/" + "ioBench_" + counter + "/Ident");
                        MetaDbSuperCache.invalidate(baseKey + "/" + "ioBench_" + counter + "/Path");
                        MetaDbSuperCache.invalidate(baseKey + "/" + "ioBench_" + counter);
                        MetaDbSuperCache.invalidate(baseKey);
                        
                        IOBenchCheck.getInstance(ident, path);
                        IOSizeCheck.getInstance(ident, path);

                        counter++;
                    }

                }
            }

            // delete bundles that are no longer configured
            for (String io : present) {
                // Each leftover name came from the listing above, so its bundle is found and
                // deleted along with its cached entries.
                MetaDbPropertyBean pathPropertyBean = mdbU.findByPath(baseKey + "/" + io);
                
                MetaDbSuperCache.invalidate(baseKey + "/" + io + "/Ident");
                MetaDbSuperCache.invalidate(baseKey + "/" + io + "/Path");
                MetaDbSuperCache.invalidate(baseKey + "/" + io);
                MetaDbSuperCache.invalidate(baseKey);
                
                MetaDbPropertyBundleObjectClientBean bundle = (MetaDbPropertyBundleObjectClientBean) sc
                        .getGlobalObjectById(pathPropertyBean.getId());
                bundle.delete();
            }

            t.commit();

        }

    }

    /**
     * With tmpValues null, reads stored bundles ioBench_1, ioBench_2, ... and stops at the first
     * one that lacks an Ident or a Path, relying on setConfig's gapless numbering. With submitted
     * values, it scans Identifier_k/Path_k for k = 1..100 and renumbers the kept pairs from 1
     * using realCounter.
     */
    @Override
    public Map<String, SystemConfigAttribute> getConfig(Map<String, Object> tmpValues) {

        // LinkedHashMap keeps the pairs in the order they are numbered.
        Map<String, SystemConfigAttribute> configTypes = new LinkedHashMap<String, SystemConfigAttribute>();
        SystemConfigAttribute conf;

        int counter = 1;
        int realCounter = 1;
        String baseKey = "MAIN_MODULE_MANAGEMENT/roi/control/statistic/io";
        SessionController sc = SystemStatisticHelper.getSessionController();

        if (tmpValues == null) {

            while (true) {
                String io = baseKey + "/" + "ioBench_" + counter;
                String ident = MetaDbSuperCache.getSimplePropertyValue(sc, io + "/Ident", null);
                String path = MetaDbSuperCache.getSimplePropertyValue(sc, io + "/Path", null);

                if ((path != null) && (ident != null)) {

                    conf = new SystemConfigAttribute("Identifier_" + counter, ident, SystemConfigAttribute.ConfigDataType.STRING);
                    conf.setDescription("Identification of path (" + counter + ")");
                    configTypes.put("Identifier_" + counter, conf);

                    conf = new SystemConfigAttribute("Path_" + counter, path, SystemConfigAttribute.ConfigDataType.STRING);
                    conf.setDescription("Path to benchmark (" + counter + ")");
                    configTypes.put("Path_" + counter, conf);

                    counter++;
                    realCounter++;
                } else {
                    break;
                }

            }
        } else {
            Set<String> usedIdents = new HashSet<String>();
            for (int i = 0; i < 100; i++) {
                String ident = (String) tmpValues.get("Identifier_" + counter);
                String path = (String) tmpValues.get("Path_" + counter);

                // A pair is dropped when its identifier was already kept or when both fields are
                // blank. For example, identifiers a, "", a, b with paths /x, "", /y, /z yield pair
                // 1 = a,/x and pair 2 = b,/z, then the empty pair 3. A null identifier also counts
                // as one value, so only the first pair with a null identifier and a non-blank path
                // is kept.
                if (!usedIdents.contains(ident)) {

                    if (((ident != null) && (ident.trim().length() > 0)) || ((path != null) && (path.trim().length() > 0))) {
                        conf = new SystemConfigAttribute("Identifier_" + realCounter, ident, SystemConfigAttribute.ConfigDataType.STRING);
                        conf.setDescription("Identification of path (" + realCounter + ")");
                        configTypes.put("Identifier_" + realCounter, conf);

                        conf = new SystemConfigAttribute("Path_" + realCounter, path, SystemConfigAttribute.ConfigDataType.STRING);
                        conf.setDescription("Path to benchmark (" + realCounter + ")");
                        configTypes.put("Path_" + realCounter, conf);
                        realCounter++;

                        usedIdents.add(ident);
                    }
                    
                }

                counter++;
            }
        }

        // always offer one empty entry for adding a new path
        conf = new SystemConfigAttribute("Identifier_" + realCounter, "", SystemConfigAttribute.ConfigDataType.STRING);
        conf.setDescription("Identification of path (" + realCounter + ")");
        configTypes.put("Identifier_" + realCounter, conf);

        conf = new SystemConfigAttribute("Path_" + realCounter, "", SystemConfigAttribute.ConfigDataType.STRING);
        conf.setDescription("Path to benchmark (" + realCounter + ")");
        configTypes.put("Path_" + realCounter, conf);

        return configTypes;
    }

    @Override
    public boolean getReload() {
        return true;
    }

}
