/*
 * Holds the single logging-configuration statistic node for the protocols module. It is created
 * once when the class loads and is attached under the RoiProtocolsStatistic instance, so loading
 * this class also loads that parent. getInstance always returns that same object.
 */
package valdator.roiprotocols.statistic;

import valdator.commons.statistic.BaseLoggingConfig;
import valdator.commons.statistic.SystemStatistic;

public class RoiProtocolsLoggingConfig extends BaseLoggingConfig
{
	/**
	 * Initialised during class loading; calling RoiProtocolsStatistic.getInstance() here makes the
	 * parent exist before this child is built.
	 */
	private final static RoiProtocolsLoggingConfig instance = new RoiProtocolsLoggingConfig("RoiProtocolsStatistic.LoggingConfig", RoiProtocolsStatistic.getInstance());
	
	protected RoiProtocolsLoggingConfig(String name, SystemStatistic parent)
	{
		super(name, parent);

	}
	
	public static RoiProtocolsLoggingConfig getInstance()
	{
		return instance;
	}
	
	public String getDescription()
	{
		return "Protocols logging configuration";
	}
	
	public String getShortDescription()
	{
		return "Logging configuration";
	}
}
