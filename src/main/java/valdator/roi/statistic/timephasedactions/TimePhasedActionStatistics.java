/*
 * Forces creation of the root time-phased-action statistic and its logging config.
 */
package valdator.roi.statistic.timephasedactions;

public class TimePhasedActionStatistics {

  public static void getInstance() throws Exception {
    TimePhasedActionStatistic.getInstance();
    TimePhasedActionLoggingConfig.getInstance();
  }
}
