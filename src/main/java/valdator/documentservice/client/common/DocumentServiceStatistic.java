package valdator.documentservice.client.common;

import valdator.commons.statistic.SystemStatistic;

/**
 * Statistic of the document service (document conversions); the root of its statistic tree.
 */
public class DocumentServiceStatistic extends SystemStatistic {

	private static final DocumentServiceStatistic instance = new DocumentServiceStatistic("DocumentService",
			DocumentServiceStatistic.class);

	protected DocumentServiceStatistic(String name, Class logClass) {
		super(name, logClass, null);
	}

	public static DocumentServiceStatistic getInstance() {
		return instance;
	}

	@Override
	public String getDescription() {
		return "Document service (conversions)";
	}

	@Override
	public String getShortDescription() {
		return "Document service";
	}
}
