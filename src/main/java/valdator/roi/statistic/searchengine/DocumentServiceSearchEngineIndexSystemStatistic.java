package valdator.roi.statistic.searchengine;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

public class DocumentServiceSearchEngineIndexSystemStatistic extends DocumentServiceStatisticHolder {

	/**
	 * Indexing reports to the IndexStatistic singleton, passed for both holder arguments.
	 */
	public DocumentServiceSearchEngineIndexSystemStatistic() {
		super(IndexStatistic.getInstance(), IndexStatistic.getInstance());
	}
}
