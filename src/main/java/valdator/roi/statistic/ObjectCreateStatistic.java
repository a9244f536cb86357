/*
 * Singleton sub-statistic under CoreStatistic, labelled "Creates" and described as the amount of
 * object creates; callers reach it through getInstance.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemSubStatistic;

/**
 * Statistic for object creates
 *
 */
public class ObjectCreateStatistic extends SystemSubStatistic {
	/**
	 * Built when the class loads, with CoreStatistic as both parent and logging class.
	 */
	private static final ObjectCreateStatistic instance = new ObjectCreateStatistic("CoreStatistic.ObjectCreateStatistic", CoreStatistic.class, CoreStatistic.getInstance());

	private ObjectCreateStatistic(String name, Class<?> logClazz, SystemStatistic parent) {
		super(name, (Class) logClazz, parent);
	}

	public static ObjectCreateStatistic getInstance() {
		return instance;
	}

	@Override
	public String getDescription() {
		return "Amount of creates of objects";
	}

	@Override
	public String getShortDescription() {
		return "Creates";
	}
}
