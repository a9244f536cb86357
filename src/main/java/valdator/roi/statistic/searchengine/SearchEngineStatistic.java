/*
 * Defines the top search engine statistic that the other statistics and checks here use as their
 * parent. Its singleton is built with a null parent, a HIDDEN service status and a sort value of
 * 10.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.SystemStatistic;

public class SearchEngineStatistic extends SystemStatistic {

    private static final SearchEngineStatistic instance = new SearchEngineStatistic("SearchEngine", SearchEngineStatistic.class);

    protected SearchEngineStatistic(String name, Class logClass) {
        super(name, logClass, null);
        serviceStatus = ServiceStatus.HIDDEN;
        sort = 10;
    }

    public static SearchEngineStatistic getInstance() {
        return instance;
    }

    @Override
    public String getDescription() {
        return "Search/Indexing engine";
    }

    @Override
    public String getShortDescription() {
        return "Search/Indexing";
    }

}
