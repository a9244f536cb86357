/*
 * Defines the content index sub-statistic, a grouping node with fixed descriptions under the
 * search engine statistic. Its single instance is created during class initialisation with
 * SearchEngineStatistic's singleton as parent and is reached through getInstance; the private
 * constructor stops other instances.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemSubStatistic;

public class ContentIndexStatistic extends SystemSubStatistic {

    private static final ContentIndexStatistic instance = new ContentIndexStatistic("SearchEngine.ContentIndexStatistic",
                                                                                     SearchEngineStatistic.class,
                                                                                     SearchEngineStatistic.getInstance());

    private ContentIndexStatistic(String name, Class logClazz, SystemStatistic parent) {
        super(name, logClazz, parent);
    }

    public static ContentIndexStatistic getInstance() {
        return instance;
    }

    @Override
    public String getDescription() {
        return "Content index statistics";
    }

    @Override
    public String getShortDescription() {
        return "Content index";
    }

}
