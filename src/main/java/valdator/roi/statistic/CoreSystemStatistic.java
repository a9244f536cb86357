/*
 * Holds the single base-system statistic that the CPU and database checks take as their parent. It
 * has no parent of its own, starts HIDDEN with sort value 1, and logs under SystemStatistic.class.
 * getInstance returns it typed as SystemStatistic.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemStatistic;

public class CoreSystemStatistic extends SystemStatistic
{
	private static final SystemStatistic instance = new CoreSystemStatistic("CoreSystem", SystemStatistic.class);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected CoreSystemStatistic(String name, Class<?> logClass)
	{
		super(name, (Class) logClass, null);

		serviceStatus = ServiceStatus.HIDDEN;
		sort = 1;
	}

	public static SystemStatistic getInstance()
	{
		return instance;
	}

	@Override
	public String getDescription()
	{
		return "valdator core system information";
	}

	@Override
	public String getShortDescription()
	{
		return "Base system";
	}
}
