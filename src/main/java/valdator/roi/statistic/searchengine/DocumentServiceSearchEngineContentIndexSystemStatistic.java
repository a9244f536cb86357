/*
 * Wraps the content index sub-statistic for the document service client, passing the same
 * ContentIndexStatistic singleton as both constructor arguments.
 */
package valdator.roi.statistic.searchengine;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

public class DocumentServiceSearchEngineContentIndexSystemStatistic extends DocumentServiceStatisticHolder {

	public DocumentServiceSearchEngineContentIndexSystemStatistic() {
		super(ContentIndexStatistic.getInstance(), ContentIndexStatistic.getInstance());
	}
}
