/*
 * Supplies the search engine's logging configuration entry, reusing BaseLoggingConfig with a fixed
 * name and descriptions. One shared instance is created during class initialisation with
 * SearchEngineStatistic's singleton as parent; unlike the checks, no log class is passed to the
 * constructor.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.BaseLoggingConfig;
import valdator.commons.statistic.SystemStatistic;

public class SearchEngineLoggingConfig extends BaseLoggingConfig {

    private static final SearchEngineLoggingConfig instance = new SearchEngineLoggingConfig("SearchEngine.LoggingConfig",
                                                                                            SearchEngineStatistic.getInstance());

    protected SearchEngineLoggingConfig(String name, SystemStatistic parent) {
        super(name, parent);
    }

    public static SearchEngineLoggingConfig getInstance() {
        return instance;
    }

    @Override
    public String getDescription() {
        return "search engine logging configuration";
    }

    @Override
    public String getShortDescription() {
        return "Logging configuration";
    }

}
