package valdator.documentservice.client.common;

/**
 * Creates the statistics of the document service (by loading their singletons).
 */
public class DocumentServiceStatisticInitiator {

	public static void init() {
		DocumentServiceStatistic.getInstance();
	}
}
