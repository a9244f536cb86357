/*
 * Supplies the shared logging-configuration entry for the valdator core, created once at class
 * load with CoreStatistic's instance as its parent. Its behaviour comes from BaseLoggingConfig;
 * this class only adds the two description texts.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.BaseLoggingConfig;
import valdator.commons.statistic.SystemStatistic;

public class CoreLoggingConfig extends BaseLoggingConfig
{
	private static final CoreLoggingConfig instance = new CoreLoggingConfig("CoreStatistic.LoggingConfig", CoreStatistic.getInstance());

	protected CoreLoggingConfig(String name, SystemStatistic parent)
	{
		super(name, parent);
	}

	public static CoreLoggingConfig getInstance()
	{
		return instance;
	}

	@Override
	public String getDescription()
	{
		return "valdator core logging configuration";
	}

	@Override
	public String getShortDescription()
	{
		return "Logging configuration";
	}

}
