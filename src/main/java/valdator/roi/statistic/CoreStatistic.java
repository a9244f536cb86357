/*
 * Holds the single top-level statistic for the valdator core, which CoreLoggingConfig uses as its
 * parent. It has no parent itself, starts HIDDEN and gets sort value 2. getInstance returns the
 * instance built at class load.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemStatistic;

public class CoreStatistic extends SystemStatistic
{

	private static final CoreStatistic instance = new CoreStatistic("ValdatorCore", CoreStatistic.class);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected CoreStatistic(String name, Class<?> logClass)
	{
		super(name, (Class) logClass, null);

		serviceStatus = ServiceStatus.HIDDEN;
		sort = 2;
	}

	public static CoreStatistic getInstance()
	{
		return instance;
	}

	@Override
	public String getDescription()
	{
		return "valdator core base system";
	}

	@Override
	public String getShortDescription()
	{
		return "valdator core";
	}
}
