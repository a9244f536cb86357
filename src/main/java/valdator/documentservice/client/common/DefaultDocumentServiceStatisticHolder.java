package valdator.documentservice.client.common;

/**
 * The holder of callers without statistics of their own: both report to the document service's
 * statistic.
 */
public class DefaultDocumentServiceStatisticHolder extends DocumentServiceStatisticHolder {

	public DefaultDocumentServiceStatisticHolder() {
		super(DocumentServiceStatistic.getInstance(), DocumentServiceStatistic.getInstance());
	}
}
