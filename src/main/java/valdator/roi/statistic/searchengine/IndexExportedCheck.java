/*
 * Checks, from configuration, whether the text index is set up for export to the file system and
 * whether realtime indexing is on. performCheck first reads the configured engine name. For names
 * starting with lucene_ it adds an export detail and a realtime detail, each either OK or
 * downgraded with a link to the SearchEngineSystemConfig settings page, and derives the check's
 * performance status from both. For any other engine it adds a single INFO detail. Configuration
 * failures are rethrown as SystemCheckException.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.SystemStatisticHelper;

public class IndexExportedCheck extends SystemCheck {

    private static final IndexExportedCheck instance = new IndexExportedCheck("SearchEngine.IndexExportedCheck",
                                                                              SearchEngineStatistic.class,
                                                                              SearchEngineStatistic.getInstance());

    /**
     * Every key is built by appending to this base; BASE_KEY_INDEX resolves to
     * MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer.
     */
    private static final String BASE_KEY_SEARCH = "MAIN_MODULE_MANAGEMENT/textindexservice/control";
    private static final String BASE_KEY_INDEX = BASE_KEY_SEARCH+"/syncdata/indexer";

    protected IndexExportedCheck(String name, Class logClazz, SystemStatistic parent) {
        super(name, logClazz, parent);
    }

    public static IndexExportedCheck getInstance() {
        return instance;
    }

    @Override
    public void performCheck() throws SystemCheckException {
        // The first detail is added before the try, so it stays in details even when reading the
        // configuration throws.
        SystemCheckDetail detail = new SystemCheckDetail();
        details.add(detail);
        try {
            String searchEngine = SystemStatisticHelper.getConfigValue(BASE_KEY_SEARCH+"/SearchEngine", "lucene_1_9");
            // The match ignores case, so "Lucene_4" or "LUCENE_1_9" take this branch, while a
            // value such as "solr" goes to the else branch.
            if (searchEngine.toLowerCase().startsWith("lucene_")) {
                // no solr -> normal workflow with exported index
                boolean isExported = SystemStatisticHelper.getConfigValue(BASE_KEY_INDEX+"/DoExportIndexToFS", false);
                detail.title = "Exported index";
                if (isExported) {
                    String path = SystemStatisticHelper.getConfigValue(BASE_KEY_INDEX+"/ExportIndexDirectory", "/opt/valdator/index/exported_index");
                    detail.detail = "The index is exported to "+path;
                    detail.performanceStatus = PerformanceStatus.OK;
                }
                else {
                    detail.detail = "The index is not exported. Please export it, to increase the search and index performance";
                    // A missing export is rated CRITICAL, while a disabled realtime index below is
                    // only WARN; both attach a link built from the SearchEngineSystemConfig
                    // singleton.
                    detail.performanceStatus = PerformanceStatus.CRITICAL;
                    detail.link = new SystemLink();
                    detail.link.setDescription("Open index settings");
                    detail.link.setLink(SystemStatistic.getLink(SearchEngineSystemConfig.getInstance()));
                }

                // Unlike the first detail, this one is added to details only after all its fields
                // are filled.
                SystemCheckDetail detailRT = new SystemCheckDetail();
                detailRT.title = "Realtime index";
                boolean rtIndex = SystemStatisticHelper.getConfigValue(BASE_KEY_SEARCH+"/realtimeindexenabled", false);
                if (rtIndex) {
                    detailRT.detail = "Realtime index is enabled";
                    detailRT.performanceStatus = PerformanceStatus.OK;
                }
                else {
                    detailRT.detail = "Realtime index is not enabled, it is recommended to enable it.";
                    detailRT.performanceStatus = PerformanceStatus.WARN;
                    detailRT.link = new SystemLink();
                    detailRT.link.setDescription("Open index settings");
                    detailRT.link.setLink(SystemStatistic.getLink(SearchEngineSystemConfig.getInstance()));
                }
                details.add(detailRT);

                // The check's overall status is derived from both detail states through
                // setLowerState, so either detail can affect it.
                performanceStatus = setLowerState(detail.performanceStatus, detailRT.performanceStatus);
            }
            else {
                // we have solr -> no need for index exporting
                detail.title = "Info";
                detail.detail = "You are running solr, so no index exporting is necessary";
                detail.performanceStatus = PerformanceStatus.INFO;
                // With only one detail, the check's status is simply that detail's INFO state.
                performanceStatus = detail.performanceStatus;
            }
        }
        catch (Exception e) {
            throw new SystemCheckException("Error getting index queue info", e);
        }
    }

    @Override
    public String getDescription() {
        return "Index exported check";
    }

    @Override
    public String getShortDescription() {
        return "Index exported check";
    }

    @Override
    public boolean offersPerformanceStatus() {
        return false;
    }

}
