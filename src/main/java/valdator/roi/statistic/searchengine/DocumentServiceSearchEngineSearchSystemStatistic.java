package valdator.roi.statistic.searchengine;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

public class DocumentServiceSearchEngineSearchSystemStatistic extends DocumentServiceStatisticHolder {

	/**
	 * Searching reports to the SearchStatistic singleton, passed for both holder arguments.
	 */
	public DocumentServiceSearchEngineSearchSystemStatistic() {
		super(SearchStatistic.getInstance(), SearchStatistic.getInstance());
	}
}
