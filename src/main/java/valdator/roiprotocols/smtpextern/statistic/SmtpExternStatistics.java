/*
 * Forces creation of the parent statistic, this module's statistic and its config singleton, in
 * that order.
 */
package valdator.roiprotocols.smtpextern.statistic;

import valdator.roiprotocols.statistic.RoiProtocolsStatistics;

public class SmtpExternStatistics
{
	public static void getInstance()
	{
		RoiProtocolsStatistics.getInstance();
		SmtpExternStatistic.getInstance();
		SmtpExternConfig.getInstance();
	}
}
