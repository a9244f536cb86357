/*
 * Forces each listed class to initialise its singleton by calling getInstance in turn; the first
 * call already initialises SearchEngineStatistic as its parent.
 */
package valdator.roi.statistic.searchengine;

public class SearchEngineStatisticInitiator {

    public static void init() {
        SearchEngineLoggingConfig.getInstance();
        SearchEngineStatistic.getInstance();
        SearchStatistic.getInstance();
        IndexStatistic.getInstance();
        SearchEngineSystemConfig.getInstance();
        IndexExportedCheck.getInstance();
        IndexQueueCheck.getInstance();
        ContentIndexQueueCheck.getInstance();
    }

}
