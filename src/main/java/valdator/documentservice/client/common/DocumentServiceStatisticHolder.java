package valdator.documentservice.client.common;

import valdator.commons.statistic.SystemStatistic;

/**
 * The statistics a user of the document service reports to: common for its general steps, create
 * for the documents it creates (converts). Each user area (search engine, index...) has a holder
 * with its own statistics.
 */
public class DocumentServiceStatisticHolder {

	public final SystemStatistic common;

	public final SystemStatistic create;

	public DocumentServiceStatisticHolder(SystemStatistic common, SystemStatistic create) {
		this.common = common;
		this.create = create;
	}
}
