/*
 * Keeps one sub-statistic per time-phased action name, named "TimePhasedActionStatistic." plus
 * that name and parented to the root statistic. getInstance looks the name up in a static map and,
 * on a miss, creates and stores an entry while holding a shared lock.
 */
package valdator.roi.statistic.timephasedactions;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemSubStatistic;

import java.util.HashMap;
import java.util.Map;

public class TimePhasedActionSubStatistic extends SystemSubStatistic {
  private final static Map<String, TimePhasedActionSubStatistic> instances = new HashMap<String, TimePhasedActionSubStatistic>();
  private final String tpaName;
  private static Object sync = new Object();

  public static TimePhasedActionSubStatistic getInstance(String tpaName) {
    // Fast path: an existing entry is returned without taking the lock.
    TimePhasedActionSubStatistic subStat = instances.get(tpaName);
    if(subStat == null) {
      synchronized(sync) {
        // Looked up again under the lock, so two callers that both missed create only one instance
        // for the name.
        subStat = instances.get(tpaName);
        if(subStat == null) {
          subStat = new TimePhasedActionSubStatistic(tpaName, "TimePhasedActionStatistic." + tpaName, TimePhasedActionStatistic.class, TimePhasedActionStatistic.getInstance());
          instances.put(tpaName, subStat);
        }
      }
    }
    return subStat;
  }

  private TimePhasedActionSubStatistic(String tpaName, String name, Class<?> logClazz, SystemStatistic parent) {
    super(name, logClazz, parent);
    this.tpaName = tpaName;
  }

  public String getDescription() {
    return "Action: " + tpaName;
  }

  public String getShortDescription() {
    return "Action: " + tpaName;
  }

}
