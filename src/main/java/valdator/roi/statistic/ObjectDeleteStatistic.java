/*
 * Singleton sub-statistic under CoreStatistic, labelled "Deletes" and described as the amount of
 * object deletes; callers reach it through getInstance.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemSubStatistic;

/**
 * Statistic for object deletes
 *
 */
public class ObjectDeleteStatistic extends SystemSubStatistic {
	/**
	 * Built when the class loads, with CoreStatistic as both parent and logging class.
	 */
	private static final ObjectDeleteStatistic instance = new ObjectDeleteStatistic("CoreStatistic.ObjectDeleteStatistic", CoreStatistic.class, CoreStatistic.getInstance());

	protected ObjectDeleteStatistic(String name, Class<?> logClazz, SystemStatistic parent) {
		super(name, (Class) logClazz, parent);
	}

	public static ObjectDeleteStatistic getInstance() {
		return instance;
	}

	@Override
	public String getDescription() {
		return "Amount of deletes of objects";
	}

	@Override
	public String getShortDescription() {
		return "Deletes";
	}

}
