/*
 * Forces both protocol statistic singletons to be created, root node first and logging
 * configuration second.
 */
package valdator.roiprotocols.statistic;

public class RoiProtocolsStatistics
{
	/**
	 * Returns nothing; the two calls exist only to trigger static initialisation of both classes.
	 */
	public static void getInstance()
	{
		RoiProtocolsStatistic.getInstance();
		RoiProtocolsLoggingConfig.getInstance();
	}
}
