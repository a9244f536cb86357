/*
 * Converts the registered system statistics to text and restores them from it. serialize walks
 * each SystemStatistic returned by SystemStatistic.getStatistics(null) and nests its counters,
 * logs, actions, sub-statistics and checks into PropertyMap trees under fixed key names.
 * deserialize reads the same keys back into statistics that already exist in memory, updating only
 * objects it finds by name. Each private deserialize overload mirrors a serialize overload, so a
 * key renamed on one side must be renamed on the other.
 */
package valdator.support.common;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.commons.statistic.ActionCounter;
import valdator.commons.statistic.DummyLogEntry;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SupportStatusSerializerInterface;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemStatisticLog;
import valdator.commons.statistic.SystemSubStatistic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SupportStatusSerializer implements SupportStatusSerializerInterface {
  @Override
  public String serialize() throws IOException {
    PropertyMap allStats = new PropertyMap();
    List<SystemStatistic> stats = SystemStatistic.getStatistics(null);
    for (SystemStatistic stat : stats) {
      PropertyMap singleStat = serialize(stat);
      allStats.put(stat.getName(), singleStat);
    }
    return allStats.toPrettyString();
  }

  @Override
  public void deserialize(String json) throws IOException {
    PropertyMap allStats = PropertyMap.fromString(json);
    for (Map.Entry<String, Property> entry : allStats.entrySet()) {
      String name = entry.getKey();
      PropertyMap value = (PropertyMap) entry.getValue();
      Statistic stat = SystemStatistic.getStatistic(name);
      if (stat != null && stat instanceof SystemStatistic) {
        deserialize(value, ((SystemStatistic) stat));
      }
    }
  }

  /**
   * Restores one statistic in place from its map. Absent scalar keys fall back to defaults: zero
   * counts, status OK, work status IDLE, service status NOT_STARTED_YET, and snapshot off.
   */
  private static void deserialize(PropertyMap props, SystemStatistic stat) {
    stat.setCount(props.getLong("count", 0L));
    stat.setErrorCount(props.getLong("errorCount", 0L));
    stat.setaCount(deserializeActionCounter(props.getMap("actionCount")));
    stat.setaErrorCount(deserializeActionCounter(props.getMap("actionErrorCount")));
    stat.setStatus(props.getString("status", SystemStatistic.Status.OK + ""));
    stat.setWorkStatus(props.getString("workStatus", SystemStatistic.WorkStatus.IDLE + ""));
    stat.setServiceStatus(props.getString("serviceStatus", SystemStatistic.ServiceStatus.NOT_STARTED_YET + ""));
    stat.setQueueCount(props.getLong("queueCount", 0L));
    // The log queue is built first. The queue returned by getLastLogs is then emptied and refilled
    // rather than replaced.
    Queue<SystemStatisticLog> logs = deserializeLogs(props.getArray("lastLogs"));
    stat.getLastLogs().clear();
    stat.getLastLogs().addAll(logs);
    stat.setLogLevel(props.getString("logLevel"));
    stat.setLogSnapshot(props.getBoolean("logSnapshot", false));
    // Only actions, sub-statistics and checks already registered on the statistic are restored.
    // Each one is looked up by its own key in the matching section, and saved entries with no live
    // counterpart are dropped.
    Map<String, SystemAction> actions = stat.getActions();
    if (actions != null) {
      for (Map.Entry<String, SystemAction> entry : actions.entrySet()) {
        deserialize(entry.getValue(), entry.getKey(), props.getMap("actions"));
      }
    }
    Map<String, SystemSubStatistic> subStatistics = stat.getSubStatistics();
    if (subStatistics != null) {
      for (Map.Entry<String, SystemSubStatistic> entry : subStatistics.entrySet()) {
        // Sub-statistics go back through deserialize(PropertyMap, SystemStatistic), so they are
        // restored with the same keys and defaults as a top-level statistic, at any depth of
        // nesting.
        deserialize(entry.getValue(), entry.getKey(), props.getMap("substatistics"));
      }
    }

    Map<String, SystemCheck> checks = stat.getChecks();
    if (checks != null) {
      for (Map.Entry<String, SystemCheck> entry : checks.entrySet()) {
        deserialize(entry.getValue(), entry.getKey(), props.getMap("checks"));
      }
    }
  }

  /**
   * A null section, or no entry for this name, leaves the check unchanged.
   */
  private static void deserialize(SystemCheck check, String name, PropertyMap pMap) {
    if (pMap != null) {
      PropertyMap checkMap = pMap.getMap(name);
      if (checkMap != null) {
        // The stored names must match the enum constants exactly, because valueOf throws on an
        // unknown or null name.
        check.setStatus(SystemCheck.Status.valueOf(checkMap.getString("status")));
        check.setPerformanceStatus(SystemCheck.PerformanceStatus.valueOf(checkMap.getString("performanceStatus")));
        check.setLog(deserializeLogs(checkMap.getArray("log")));

        PropertyArray detailArr = checkMap.getArray("details");
        // An absent or empty details array keeps the check's current details; otherwise a new list
        // replaces them. The list is attached before it is filled, so the check ends up holding
        // every entry added in the loop.
        if (detailArr != null && detailArr.size() > 0) {
          List<SystemCheckDetail> details = new ArrayList<SystemCheckDetail>();
          check.setDetails(details);
          for (Property detailProp : detailArr) {
            SystemCheckDetail detail = new SystemCheckDetail();
            PropertyMap detailMap = (PropertyMap) detailProp;
            // Each field is set only when its key is present, which matches serialize(SystemCheck)
            // leaving out null fields. Omitted fields stay at SystemCheckDetail's defaults.
            if (detailMap.containsKey("performanceValue")) {
              detail.performanceValue = detailMap.getDouble("performanceValue");
            }
            if (detailMap.containsKey("performanceReferenceValue")) {
              detail.performanceReferenceValue = detailMap.getDouble("performanceReferenceValue");
            }
            if (detailMap.containsKey("title")) {
              detail.title = detailMap.getString("title");
            }
            if (detailMap.containsKey("detail")) {
              detail.detail = detailMap.getString("detail");
            }
            if (detailMap.containsKey("unit")) {
              detail.unit = detailMap.getString("unit");
            }
            if (detailMap.containsKey("performanceStatus")) {
              detail.performanceStatus = SystemCheck.PerformanceStatus.valueOf(detailMap.getString("performanceStatus"));
            }
            if (detailMap.containsKey("link")) {
              PropertyMap linkMap = detailMap.getMap("link");
              SystemLink link = new SystemLink();
              link.setDescription(linkMap.getString("description"));
              link.setLink(linkMap.getString("link"));
              detail.link = link;
            }
            details.add(detail);
          }
        }
      }
    }
  }

  /**
   * Config values are unwrapped to plain objects with getObject before setConfig. If setConfig
   * throws, the stack trace is printed and the remaining fields are still restored. A missing
   * dateInfo falls back to the current time, and a missing enableCron falls back to false.
   */
  private static void deserialize(SystemAction action, String name, PropertyMap pMap) {
    if (pMap != null) {
      PropertyMap actionMap = pMap.getMap(name);
      if (actionMap != null) {
        PropertyMap configValueMap = actionMap.getMap("configValues");
        if (configValueMap != null) {
          Map<String, Object> configData = new HashMap<String, Object>();
          for (Map.Entry<String, Property> entry : configValueMap.entrySet()) {
            configData.put(entry.getKey(), entry.getValue().getObject());
          }
          try {
            action.setConfig(configData);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        action.setDateInfo(actionMap.getDateTime("dateInfo", new Date()));
        action.setLastMessage(actionMap.getString("lastMessage"));
        action.setError(actionMap.getString("error"));
        action.setCronTime(actionMap.getString("cronTime"));
        action.setEnableCron(actionMap.getBoolean("enableCron", false));
        // As with check statuses, the stored name must be a MailErrorsSetting constant.
        action.setMailErrorsSetting(SystemStatistic.MailErrorsSetting.valueOf(actionMap.getString("mailErrorsSetting")));
        action.setLog(deserializeLogs(actionMap.getArray("log")));
      }
    }
  }

  private static void deserialize(SystemSubStatistic subStat, String name, PropertyMap pMap) {
    if (pMap != null) {
      PropertyMap subStatMap = pMap.getMap(name);
      if (subStatMap != null) {
        deserialize(subStatMap, subStat);
      }
    }
  }

  /**
   * Builds a new ConcurrentLinkedQueue in the array's order, since offer appends at the tail. Each
   * element must be a map, and an entry without a date gets the current time.
   */
  private static Queue<SystemStatisticLog> deserializeLogs(PropertyArray logArr) {
    Queue<SystemStatisticLog> logs = new ConcurrentLinkedQueue<SystemStatisticLog>();
    for (Property log : logArr) {
      PropertyMap logMap = (PropertyMap) log;
      SystemStatisticLog sLog = new SystemStatisticLog();
      sLog.setDate(logMap.getDateTime("date", new Date()));
      sLog.setDetail(logMap.getString("detail"));
      sLog.setMessage(logMap.getString("message"));
      sLog.setObjectId(logMap.getString("objectId"));
      sLog.setSeverity(logMap.getString("severity"));
      logs.offer(sLog);
    }
    return logs;
  }

  /**
   * Reads back the keys written by serialize(ActionCounter); for example, "hourMinutes" feeds
   * setBucketsHour and "dayHours" feeds setBucketsDay. Each bucket array becomes a long[] of the
   * same length, and the position fields are unboxed with longValue and narrowed to int.
   */
  private static ActionCounter deserializeActionCounter(PropertyMap pMap) {
    ActionCounter ac = new ActionCounter();
    ac.setBucketsHourRotate(toArray(pMap.getArray("hourMinutesRotate")));
    ac.setBucketsHour(toArray(pMap.getArray("hourMinutes")));
    ac.setBucketsDay(toArray(pMap.getArray("dayHours")));
    ac.setBucketsWeek(toArray(pMap.getArray("weekDays")));
    ac.setBucketsMonth(toArray(pMap.getArray("monthDays")));
    ac.setBucketsYear(toArray(pMap.getArray("yearMonths")));
    ac.setBucketsYears(toArray(pMap.getArray("years")));
    ac.setPeak(pMap.getLong("peak"));
    ac.setDayOfMonth((int) pMap.getLong("dayOfMonth").longValue());
    ac.setDayOfWeek((int) pMap.getLong("dayOfWeek").longValue());
    ac.setHourOfDay((int) pMap.getLong("hourOfDay").longValue());
    ac.setLastMinute((int) pMap.getLong("lastMinute").longValue());
    ac.setMinuteOfHour((int) pMap.getLong("minuteOfHour").longValue());
    ac.setMonthOfYear((int) pMap.getLong("monthOfYear").longValue());
    ac.setYear((int) pMap.getLong("year").longValue());
    return ac;
  }

  /**
   * Copies each element with getLong into an array sized from the PropertyArray, so [3, 0, 7]
   * becomes a long[3] holding 3, 0 and 7 in order. getArray performs the reverse.
   */
  private static long[] toArray(PropertyArray arr) {
    long[] lArr = new long[arr.size()];
    int i = 0;
    for (Property p : arr) {
      lArr[i] = p.getLong();
      i++;
    }
    return lArr;
  }

  /**
   * Writes the statistic's own figures through the getMy accessors, then three sections:
   * "actions", "substatistics" and "checks". Each section is a map keyed like the statistic's
   * collections. The sections are written even when empty or when a collection is null, so text
   * from this method always carries all three keys.
   */
  private static PropertyMap serialize(SystemStatistic stat) {
    PropertyMap retStat = new PropertyMap();
    retStat.put("count", stat.getMyCount());
    retStat.put("errorCount", stat.getMyErrorCount());
    retStat.put("name", stat.getName());
    retStat.put("actionCount", serialize(stat.getMyACount()));
    retStat.put("actionErrorCount", serialize(stat.getMyAErrorCount()));
    retStat.put("status", stat.getMyStatus());
    retStat.put("workStatus", stat.getWorkStatus());
    retStat.put("serviceStatus", stat.getServiceStatus());
    retStat.put("queueCount", stat.getQueueCount());
    retStat.put("lastLogs", serialize(stat.getMyLastLogs()));
    retStat.put("logLevel", stat.getLogLevel());
    retStat.put("logSnapshot", stat.getLogSnapshot());

    PropertyMap actionMap = new PropertyMap();
    Map<String, SystemAction> actions = stat.getActions();
    if (actions != null) {
      for (Map.Entry<String, SystemAction> entry : actions.entrySet()) {
        actionMap.put(entry.getKey(), serialize(entry.getValue()));
      }
    }
    retStat.put("actions", actionMap);

    PropertyMap subStatMap = new PropertyMap();
    Map<String, SystemSubStatistic> subStatistics = stat.getSubStatistics();
    if (subStatistics != null) {
      for (Map.Entry<String, SystemSubStatistic> entry : subStatistics.entrySet()) {
        SystemSubStatistic subStat = entry.getValue();
        // Sub-statistics nest under their key through the SystemStatistic overload, giving the
        // shape that deserialize(SystemSubStatistic, ...) reads.
        subStatMap.put(entry.getKey(), serialize(subStat));
      }
    }
    retStat.put("substatistics", subStatMap);

    Map<String, SystemCheck> checks = stat.getChecks();
    PropertyMap checkMap = new PropertyMap();
    if (checks != null) {
      for (Map.Entry<String, SystemCheck> entry : checks.entrySet()) {
        SystemCheck check = entry.getValue();
        checkMap.put(entry.getKey(), serialize(check));
      }
    }
    retStat.put("checks", checkMap);

    return retStat;
  }

  /**
   * Statuses are written as strings by concatenation, which gives the enum name that deserialize
   * passes to valueOf. In each detail, null value, link, title, detail and unit fields are left
   * out, while performanceStatus is always written.
   */
  private static PropertyMap serialize(SystemCheck check) {
    PropertyMap retMap = new PropertyMap();
    retMap.put("name", check.getName());
    retMap.put("status", check.getStatus() + "");
    retMap.put("log", serialize(check.getLog()));
    retMap.put("performanceStatus", check.getPerformanceStatus() + "");
    List<SystemCheckDetail> details = check.getSystemCheckDetails();

    PropertyArray detailArr = new PropertyArray();
    if (details != null) {
      for (SystemCheckDetail detail : details) {
        PropertyMap detailMap = new PropertyMap();
        if (detail.performanceValue != null) {
          detailMap.put("performanceValue", detail.performanceValue);
        }
        if(detail.performanceReferenceValue != null) {
          detailMap.put("performanceReferenceValue", detail.performanceReferenceValue);
        }
        if (detail.link != null) {
          PropertyMap linkMap = new PropertyMap();
          linkMap.put("description", detail.link.getDescription());
          linkMap.put("link", detail.link.getLink());
          detailMap.put("link", linkMap);
        }
        if (detail.title != null) {
          detailMap.put("title", detail.title);
        }
        if (detail.detail != null) {
          detailMap.put("detail", detail.detail);
        }
        detailMap.put("performanceStatus", detail.performanceStatus + "");
        if (detail.unit != null) {
          detailMap.put("unit", detail.unit);
        }
        detailArr.add(detailMap);
      }
    }
    retMap.put("details", detailArr);
    return retMap;
  }

  /**
   * Config values are copied into a PropertyMap under "configValues", which is empty when the
   * action has none. The remaining fields are stored directly under the keys
   * deserialize(SystemAction, ...) reads.
   */
  private static PropertyMap serialize(SystemAction action) {

    PropertyMap retMap = new PropertyMap();
    retMap.put("name", action.getName());
    Map<String, Object> configValues = action.getConfigValues();
    PropertyMap configValuesMap = new PropertyMap();
    if (configValues != null) {
      for (Map.Entry<String, Object> configValue : configValues.entrySet()) {
        configValuesMap.put(configValue.getKey(), configValue.getValue());
      }
    }
    retMap.put("configValues", configValuesMap);
    retMap.put("dateInfo", action.getDateInfo());
    retMap.put("lastMessage", action.getLastMessage());
    retMap.put("error", action.getError());
    retMap.put("cronTime", action.getCronTime());
    retMap.put("enableCron", action.getEnableCron());
    retMap.put("mailErrorsSetting", action.getMailErrorsSetting());
    retMap.put("log", serialize(action.getLog()));
    return retMap;
  }

  /**
   * Iterates over an ArrayList copy of the queue, so the loop works on a fixed snapshot of
   * entries. DummyLogEntry instances are skipped, so they never appear in the output and never
   * come back on restore.
   */
  private static PropertyArray serialize(Queue<SystemStatisticLog> logs) {
    PropertyArray lastLogs = new PropertyArray();
    for (SystemStatisticLog log : new ArrayList<SystemStatisticLog>(logs)) {
      if (!(log instanceof DummyLogEntry)) {
        lastLogs.add(serialize(log));
      }
    }
    return lastLogs;
  }

  /**
   * One log entry as a flat map; deserializeLogs reads the same five keys.
   */
  private static PropertyMap serialize(SystemStatisticLog log) {
    PropertyMap retMap = new PropertyMap();
    retMap.put("date", log.getDate());
    retMap.put("detail", log.getDetail());
    retMap.put("message", log.getMessage());
    retMap.put("objectId", log.getObjectId());
    retMap.put("severity", log.getSeverity());
    return retMap;
  }

  /**
   * Each bucket array goes under a key named for its span, such as getBucketsDay as "dayHours",
   * alongside the peak and the current position fields. deserializeActionCounter must use the same
   * names.
   */
  private static PropertyMap serialize(ActionCounter actionCounter) {
    PropertyMap retMap = new PropertyMap();
    long[] bucketsHour = actionCounter.getBucketsHour();
    retMap.put("hourMinutesRotate", getArray(actionCounter.getBucketsHourRotate()));
    retMap.put("hourMinutes", getArray(bucketsHour));
    retMap.put("dayHours", getArray(actionCounter.getBucketsDay()));
    retMap.put("weekDays", getArray(actionCounter.getBucketsWeek()));
    retMap.put("monthDays", getArray(actionCounter.getBucketsMonth()));
    retMap.put("yearMonths", getArray(actionCounter.getBucketsYear()));
    retMap.put("years", getArray(actionCounter.getBucketsYears()));
    retMap.put("peak", actionCounter.getPeak());
    retMap.put("dayOfMonth", actionCounter.getDayOfMonth());
    retMap.put("dayOfWeek", actionCounter.getDayOfWeek());
    retMap.put("hourOfDay", actionCounter.getHourOfDay());
    retMap.put("lastMinute", actionCounter.getLastMinute());
    retMap.put("minuteOfHour", actionCounter.getMinuteOfHour());
    retMap.put("monthOfYear", actionCounter.getMonthOfYear());
    retMap.put("year", actionCounter.getYear());
    return retMap;
  }

  private static PropertyArray getArray(long[] arr) {
    PropertyArray pArr = new PropertyArray();
    for (long l : arr) {
      pArr.add(l);
    }
    return pArr;
  }
}
