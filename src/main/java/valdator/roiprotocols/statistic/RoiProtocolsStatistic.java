/*
 * Defines the root statistic node for the protocols module as a single instance created when the
 * class loads. The constructor marks the node's service status HIDDEN, and
 * RoiProtocolsLoggingConfig uses this instance as its parent.
 */
package valdator.roiprotocols.statistic;

import valdator.commons.statistic.SystemStatistic;

public class RoiProtocolsStatistic extends SystemStatistic
{
	private static final RoiProtocolsStatistic instance = new RoiProtocolsStatistic("RoiProtocols", RoiProtocolsStatistic.class);
	
	protected RoiProtocolsStatistic(String name, Class<?> logClass)
	{
		super(name, logClass, null);
		// Set after super returns, so this value replaces whatever status the base constructor
		// assigned.
		this.serviceStatus = SystemStatistic.ServiceStatus.HIDDEN;
	}
	
	public static RoiProtocolsStatistic getInstance()
	{
		return instance;
	}
	
	public String getShortDescription()
	{
		return "Protocols";
	}
	
	public String getDescription()
	{
		return "Protocols for accessing valdator core";
	}
}
