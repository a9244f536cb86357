/*
 * Holds the single logging-configuration statistic for time-phased actions, created once at class
 * load and attached under the shared TimePhasedActionStatistic instance.
 */
package valdator.roi.statistic.timephasedactions;

import valdator.commons.statistic.BaseLoggingConfig;
import valdator.commons.statistic.SystemStatistic;

public class TimePhasedActionLoggingConfig extends BaseLoggingConfig {

  /**
   * Building this field loads TimePhasedActionStatistic first, so the parent exists before this
   * child.
   */
  private static final TimePhasedActionLoggingConfig instance =
      new TimePhasedActionLoggingConfig("TimePhasedActionStatistic.LoggingConfig", TimePhasedActionStatistic.getInstance());

  protected TimePhasedActionLoggingConfig(String name, SystemStatistic parent) {
    super(name, parent);
  }

  public static TimePhasedActionLoggingConfig getInstance() {
    return instance;
  }

  public String getDescription() {
    return "TimePhasedAction logging configuration";
  }

  public String getShortDescription() {
    return "Logging configuration";
  }
}
