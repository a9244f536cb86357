/*
 * Exposes one shared sub-statistic describing object updates, attached to the CoreStatistic
 * instance as parent and logging under the CoreStatistic class; callers reach it only through
 * getInstance.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemSubStatistic;

public class ObjectUpdateStatistic extends SystemSubStatistic {

  /**
   * Built when the class is first loaded, so CoreStatistic.getInstance() must already be usable
   * then, because its result becomes the parent.
   */
  private final static ObjectUpdateStatistic instance = new ObjectUpdateStatistic("CoreStatistic.ObjectUpdateStatistic", CoreStatistic.class, CoreStatistic.getInstance());

  protected ObjectUpdateStatistic(final String name, final Class<?> logClazz, final SystemStatistic parent) {
    super(name, logClazz, parent);
  }

  public static ObjectUpdateStatistic getInstance() {
    return instance;
  }

  @Override
  public String getDescription() {
    return "Amount of updates of objects";
  }

  @Override
  public String getShortDescription() {
    return "Updates";
  }

}
