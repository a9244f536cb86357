/*
 * Defines the index sub-statistic, a node with fixed descriptions placed under the search engine
 * statistic. Its only instance is made during class initialisation, with SearchEngineStatistic's
 * singleton as parent, and the private constructor leaves getInstance as the sole way to reach it.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemSubStatistic;

public class IndexStatistic extends SystemSubStatistic {

    private static final IndexStatistic instance = new IndexStatistic("SearchEngine.IndexStatistic",
                                                                       SearchEngineStatistic.class,
                                                                       SearchEngineStatistic.getInstance());

    private IndexStatistic(String name, Class logClazz, SystemStatistic parent) {
        super(name, logClazz, parent);
    }

    public static IndexStatistic getInstance() {
        return instance;
    }

    @Override
    public String getDescription() {
        return "Index statistics";
    }

    @Override
    public String getShortDescription() {
        return "Index";
    }

}
