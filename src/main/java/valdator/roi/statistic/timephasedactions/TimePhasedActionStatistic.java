/*
 * Provides the one root statistic for time-phased actions, built at class load; the logging config
 * and the per-action sub-statistics are attached beneath it.
 */
package valdator.roi.statistic.timephasedactions;

import valdator.commons.statistic.SystemStatistic;

public class TimePhasedActionStatistic extends SystemStatistic {
  
  private static final TimePhasedActionStatistic instance = new TimePhasedActionStatistic("TimePhasedActionStatistic", TimePhasedActionStatistic.class);

  protected TimePhasedActionStatistic(String name, Class<?> logClass) {
    // A null parent makes this a root node; it starts as not started and idle, with sort set to
    // 20.
    super(name, logClass, null);
    serviceStatus = ServiceStatus.NOT_STARTED_YET;
    setWorkStatus(WorkStatus.IDLE);
    sort = 20;
  }

  public static TimePhasedActionStatistic getInstance() {
    return instance;
  }

  public String getDescription() {
    return "Active Folder/TimePhasedAction";
  }

  public String getShortDescription() {
    return "Active Folder/TimePhasedAction";
  }

}
