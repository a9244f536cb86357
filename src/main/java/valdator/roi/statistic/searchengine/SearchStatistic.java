/*
 * Registers search statistics as one shared sub-statistic under the search engine statistic. It
 * logs under that parent class, and getInstance always returns the single instance, which has
 * fixed descriptions.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemSubStatistic;

public class SearchStatistic extends SystemSubStatistic
{
	private static final SearchStatistic instance = new SearchStatistic("SearchEngine.SearchStatistic", SearchEngineStatistic.class, SearchEngineStatistic.getInstance());

	private SearchStatistic(String name, Class<?> logClazz, SystemStatistic parent)
	{
		super(name, logClazz, parent);
	}

	public static SearchStatistic getInstance()
	{
		return instance;
	}

	@Override
	public String getDescription()
	{
		return "Search statistics";
	}

	@Override
	public String getShortDescription()
	{
		return "Search";
	}
}
