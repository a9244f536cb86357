package valdator.commons.statistic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A statistic of a part of the server: it counts what the part does (per time, see
 * {@link ActionCounter}) and its errors, keeps its last log entries, its status, and the checks,
 * actions, configurations and sub statistics registered under it. Every statistic, check, action
 * and configuration is registered by its name and found with {@link #getStatistic(String)}; the
 * statistics without parent are the roots shown by {@link #getStatistics(String)}.
 */
public abstract class SystemStatistic extends Statistic
{
  public enum Status
  {
    OK, WARN, ERROR
  }

  public enum WorkStatus
  {
    IDLE, WORKING
  }

  public enum ServiceStatus
  {
    NOT_STARTED_YET, RUNNING, STOPPED, DISABLED, HIDDEN
  }

  public enum MailErrorsSetting
  {
    NONE, ERRORS, ALL
  }

  /** system property naming the base of help links (see {@link #getLink(String)}) */
  public static final String LINK_BASE_PROPERTY = "valdator.statistic.linkBase";

  private static final Map<String, Statistic> statistics = new LinkedHashMap<String, Statistic>();

  /** the check running now, null if none */
  public static volatile SystemCheck currentCheck = null;
  private static volatile boolean abortChecks = false;

  protected final Class<?> logClass;
  protected ServiceStatus serviceStatus = ServiceStatus.RUNNING;
  protected WorkStatus workStatus = WorkStatus.IDLE;
  protected Status status = Status.OK;
  /** order among the root statistics */
  protected int sort = 100;
  protected boolean hasStatistics = true;

  private long count = 0;
  private long errorCount = 0;
  private long queueCount = 0;
  private ActionCounter aCount = new ActionCounter();
  private ActionCounter aErrorCount = new ActionCounter();
  private String logLevel = null;
  private boolean logSnapshot = false;

  private final Map<String, SystemSubStatistic> subStatistics = new LinkedHashMap<String, SystemSubStatistic>();
  private final Map<String, SystemCheck> checks = new LinkedHashMap<String, SystemCheck>();
  private final Map<String, SystemAction> actions = new LinkedHashMap<String, SystemAction>();
  private final Map<String, SystemConfig> configs = new LinkedHashMap<String, SystemConfig>();

  protected SystemStatistic(String name, Class<?> logClass, SystemStatistic parent)
  {
    super(name, parent);
    this.logClass = logClass != null ? logClass : getClass();
    register(this);
  }

  // ---------------------------------------------------------------- registry

  static void register(Statistic statistic)
  {
    synchronized (statistics)
    {
      statistics.put(statistic.getName(), statistic);
    }
  }

  static void unregister(Statistic statistic)
  {
    synchronized (statistics)
    {
      if (statistics.get(statistic.getName()) == statistic)
        statistics.remove(statistic.getName());
    }
  }

  /**
   * The statistic, check, action or configuration registered under this name, null if none.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Statistic> T getStatistic(String name)
  {
    synchronized (statistics)
    {
      return (T) statistics.get(name);
    }
  }

  /**
   * The root statistics (name null), sorted, or the statistic of this name (a list of one, empty
   * if there is none).
   */
  public static List<SystemStatistic> getStatistics(String name)
  {
    List<SystemStatistic> ret = new ArrayList<SystemStatistic>();
    synchronized (statistics)
    {
      for (Statistic s : statistics.values())
      {
        if (!(s instanceof SystemStatistic))
          continue;
        if (name == null ? s.getParent() == null : name.equals(s.getName()))
          ret.add((SystemStatistic) s);
      }
    }
    Collections.sort(ret, new Comparator<SystemStatistic>()
    {
      public int compare(SystemStatistic o1, SystemStatistic o2)
      {
        if (o1.sort != o2.sort)
          return o1.sort < o2.sort ? -1 : 1;
        return o1.getName().compareTo(o2.getName());
      }
    });
    return ret;
  }

  /**
   * The help link of a topic: the base (system property valdator.statistic.linkBase, default
   * "/roiwebui/help/statistic/") followed by the topic.
   */
  public static String getLink(String topic)
  {
    return System.getProperty(LINK_BASE_PROPERTY, "/roiwebui/help/statistic/") + topic;
  }

  public static String getLink(Statistic statistic)
  {
    return getLink(statistic.getName());
  }

  // ---------------------------------------------------------------- children

  public void registerSubStatistic(SystemSubStatistic subStatistic)
  {
    synchronized (subStatistics)
    {
      subStatistics.put(subStatistic.getName(), subStatistic);
    }
    register(subStatistic);
  }

  public void registerCheck(SystemCheck check)
  {
    synchronized (checks)
    {
      checks.put(check.getName(), check);
    }
    register(check);
  }

  public void unregisterCheck(SystemCheck check)
  {
    synchronized (checks)
    {
      if (checks.get(check.getName()) == check)
        checks.remove(check.getName());
    }
    unregister(check);
  }

  public void registerAction(SystemAction action)
  {
    synchronized (actions)
    {
      actions.put(action.getName(), action);
    }
    register(action);
  }

  public void unregisterAction(SystemAction action)
  {
    synchronized (actions)
    {
      if (actions.get(action.getName()) == action)
        actions.remove(action.getName());
    }
    unregister(action);
  }

  public void registerConfig(SystemConfig config)
  {
    synchronized (configs)
    {
      configs.put(config.getName(), config);
    }
    register(config);
  }

  public Map<String, SystemSubStatistic> getSubStatistics()
  {
    synchronized (subStatistics)
    {
      return new LinkedHashMap<String, SystemSubStatistic>(subStatistics);
    }
  }

  public Map<String, SystemCheck> getChecks()
  {
    synchronized (checks)
    {
      return new LinkedHashMap<String, SystemCheck>(checks);
    }
  }

  public Map<String, SystemAction> getActions()
  {
    synchronized (actions)
    {
      return new LinkedHashMap<String, SystemAction>(actions);
    }
  }

  public Map<String, SystemConfig> getConfigs()
  {
    synchronized (configs)
    {
      return new LinkedHashMap<String, SystemConfig>(configs);
    }
  }

  // ---------------------------------------------------------------- logging

  protected Logger getLogger()
  {
    return Logger.getLogger(logClass);
  }

  public boolean logDebug()
  {
    return getLogger().isDebugEnabled();
  }

  public boolean logInfo()
  {
    return getLogger().isInfoEnabled();
  }

  public boolean logWarn()
  {
    return getLogger().isEnabledFor(Level.WARN);
  }

  public void debug(String message, Object objectId, Throwable t)
  {
    debug(message, null, objectId, t);
  }

  public void debug(String message, String detail, Object objectId, Throwable t)
  {
    log(Level.DEBUG, "DEBUG", message, detail, objectId, t);
  }

  public void info(String message, Object objectId, Throwable t)
  {
    info(message, null, objectId, t);
  }

  public void info(String message, String detail, Object objectId, Throwable t)
  {
    log(Level.INFO, "INFO", message, detail, objectId, t);
  }

  public void warn(String message, Object objectId, Throwable t)
  {
    warn(message, null, objectId, t);
  }

  /**
   * Logs a warning; the status becomes WARN unless it is ERROR.
   */
  public void warn(String message, String detail, Object objectId, Throwable t)
  {
    log(Level.WARN, "WARN", message, detail, objectId, t);
    if (status == Status.OK)
      status = Status.WARN;
  }

  public void error(String message, Object objectId, Throwable t)
  {
    error(message, null, objectId, t);
  }

  /**
   * Logs an error; it is counted and the status becomes ERROR.
   */
  public void error(String message, String detail, Object objectId, Throwable t)
  {
    log(Level.ERROR, "ERROR", message, detail, objectId, t);
    synchronized (this)
    {
      errorCount++;
    }
    aErrorCount.count(1);
    status = Status.ERROR;
  }

  /**
   * Writes to the log4j logger of the log class; warnings and errors are kept in the last logs,
   * debug and info entries only while a log snapshot is on.
   */
  private void log(Level level, String severity, String message, String detail, Object objectId, Throwable t)
  {
    String text = message + (detail != null ? ": " + detail : "") + (objectId != null ? " (" + objectId + ")" : "");
    getLogger().log(level, text, t);
    if (level.isGreaterOrEqual(Level.WARN) || logSnapshot)
    {
      String stack = stackTrace(t);
      String logDetail = detail == null ? stack : (stack == null ? detail : detail + "\n" + stack);
      SystemStatisticLog entry = new SystemStatisticLog(severity, message, logDetail, objectId, t != null);
      addLogEntry(entry);
    }
  }

  public String getLogLevel()
  {
    return logLevel;
  }

  /**
   * Sets the level of the log class's logger (DEBUG, INFO, WARN, ERROR; null leaves it as
   * configured).
   */
  public void setLogLevel(String logLevel)
  {
    this.logLevel = logLevel;
    if (logLevel != null && logLevel.length() > 0)
      getLogger().setLevel(Level.toLevel(logLevel));
  }

  public boolean getLogSnapshot()
  {
    return logSnapshot;
  }

  public void setLogSnapshot(boolean logSnapshot)
  {
    this.logSnapshot = logSnapshot;
  }

  /**
   * Switches the log snapshot (all entries kept in the last logs) on or off.
   *
   * @return whether it is on now
   */
  public boolean toggleLogSnapshot()
  {
    logSnapshot = !logSnapshot;
    addLogEntry(new DummyLogEntry(logSnapshot ? "Log snapshot started" : "Log snapshot stopped"));
    return logSnapshot;
  }

  /**
   * This statistic's last log entries.
   */
  public Queue<SystemStatisticLog> getMyLastLogs()
  {
    return log;
  }

  /**
   * The last log entries of this statistic and its sub statistics, newest last.
   */
  public List<SystemStatisticLog> getLastLogs()
  {
    List<SystemStatisticLog> logs = new ArrayList<SystemStatisticLog>(log);
    for (SystemSubStatistic sub : getSubStatistics().values())
      logs.addAll(sub.getLastLogs());
    Collections.sort(logs, new Comparator<SystemStatisticLog>()
    {
      public int compare(SystemStatisticLog o1, SystemStatisticLog o2)
      {
        return o1.getDate().compareTo(o2.getDate());
      }
    });
    return logs;
  }

  // ---------------------------------------------------------------- counting

  /**
   * Counts n actions done.
   */
  public void count(long n)
  {
    synchronized (this)
    {
      count += n;
    }
    aCount.count(n);
  }

  public synchronized long getMyCount()
  {
    return count;
  }

  public synchronized void setCount(long count)
  {
    this.count = count;
  }

  public synchronized long getMyErrorCount()
  {
    return errorCount;
  }

  public synchronized void setErrorCount(long errorCount)
  {
    this.errorCount = errorCount;
  }

  /** count of this statistic and its sub statistics */
  public long getCount()
  {
    long sum = getMyCount();
    for (SystemSubStatistic sub : getSubStatistics().values())
      sum += sub.getCount();
    return sum;
  }

  /** errors of this statistic and its sub statistics */
  public long getErrorCount()
  {
    long sum = getMyErrorCount();
    for (SystemSubStatistic sub : getSubStatistics().values())
      sum += sub.getErrorCount();
    return sum;
  }

  public ActionCounter getMyACount()
  {
    return aCount;
  }

  public void setaCount(ActionCounter aCount)
  {
    this.aCount = aCount;
  }

  public ActionCounter getMyAErrorCount()
  {
    return aErrorCount;
  }

  public void setaErrorCount(ActionCounter aErrorCount)
  {
    this.aErrorCount = aErrorCount;
  }

  /** actions per time of this statistic and its sub statistics */
  public ActionCounter getACount()
  {
    ActionCounter sum = new ActionCounter();
    sum.add(aCount);
    for (SystemSubStatistic sub : getSubStatistics().values())
      sum.add(sub.getACount());
    return sum;
  }

  /** errors per time of this statistic and its sub statistics */
  public ActionCounter getAErrorCount()
  {
    ActionCounter sum = new ActionCounter();
    sum.add(aErrorCount);
    for (SystemSubStatistic sub : getSubStatistics().values())
      sum.add(sub.getAErrorCount());
    return sum;
  }

  public synchronized long getQueueCount()
  {
    return queueCount;
  }

  public synchronized void setQueueCount(long queueCount)
  {
    this.queueCount = queueCount;
  }

  /**
   * Whether something was done in the last 5 minutes or work is going on.
   */
  public boolean hasActivity()
  {
    return workStatus == WorkStatus.WORKING || getACount().getHourRange(5) > 0;
  }

  public boolean getHasStatistics()
  {
    return hasStatistics;
  }

  public void resetStatistic()
  {
    synchronized (this)
    {
      count = 0;
      errorCount = 0;
    }
    aCount = new ActionCounter();
    aErrorCount = new ActionCounter();
  }

  public void resetErrors()
  {
    synchronized (this)
    {
      errorCount = 0;
    }
    aErrorCount = new ActionCounter();
  }

  // ---------------------------------------------------------------- status

  public Status getMyStatus()
  {
    return status;
  }

  /** the worst status of this statistic and its sub statistics */
  public Status getStatus()
  {
    Status ret = status;
    for (SystemSubStatistic sub : getSubStatistics().values())
      ret = worse(ret, sub.getStatus());
    return ret;
  }

  public void setStatus(Status status)
  {
    this.status = status;
  }

  public void setStatus(String status)
  {
    this.status = Status.valueOf(status);
  }

  public void resetStatus()
  {
    status = Status.OK;
  }

  static Status worse(Status s1, Status s2)
  {
    return s1.ordinal() >= s2.ordinal() ? s1 : s2;
  }

  /** the worst result of the checks of this statistic and its sub statistics */
  public Status getCheckStatus()
  {
    Status ret = Status.OK;
    for (SystemCheck check : getChecks().values())
      ret = worse(ret, check.getCheckStatus());
    for (SystemSubStatistic sub : getSubStatistics().values())
      ret = worse(ret, sub.getCheckStatus());
    return ret;
  }

  public WorkStatus getWorkStatus()
  {
    return workStatus;
  }

  public void setWorkStatus(WorkStatus workStatus)
  {
    this.workStatus = workStatus;
  }

  public void setWorkStatus(String workStatus)
  {
    this.workStatus = WorkStatus.valueOf(workStatus);
  }

  public ServiceStatus getServiceStatus()
  {
    return serviceStatus;
  }

  public void setServiceStatus(ServiceStatus serviceStatus)
  {
    this.serviceStatus = serviceStatus;
  }

  public void setServiceStatus(String serviceStatus)
  {
    this.serviceStatus = ServiceStatus.valueOf(serviceStatus);
  }

  // ---------------------------------------------------------------- checks and actions

  /**
   * Runs the checks of this statistic and its sub statistics one after the other in the
   * background.
   *
   * @return false if a check is running already
   */
  public boolean startChecks()
  {
    final List<SystemCheck> toRun = new ArrayList<SystemCheck>();
    collectChecks(toRun);
    return runChecks(toRun);
  }

  void collectChecks(List<SystemCheck> toRun)
  {
    toRun.addAll(getChecks().values());
    for (SystemSubStatistic sub : getSubStatistics().values())
      sub.collectChecks(toRun);
  }

  static boolean runChecks(final List<SystemCheck> toRun)
  {
    synchronized (SystemStatistic.class)
    {
      if (currentCheck != null)
        return false;
      if (toRun.isEmpty())
        return true;
      abortChecks = false;
      currentCheck = toRun.get(0);
    }
    Thread t = new Thread("SystemStatistic checks")
    {
      public void run()
      {
        try
        {
          for (SystemCheck check : toRun)
          {
            if (abortChecks)
              break;
            currentCheck = check;
            check.runCheck();
          }
        }
        finally
        {
          currentCheck = null;
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return true;
  }

  /**
   * Stops running checks after the current one.
   */
  public void abortChecks()
  {
    abortChecks = true;
  }

  public boolean checkIsRunning()
  {
    return currentCheck != null;
  }

  public void resetChecks()
  {
    for (SystemCheck check : getChecks().values())
      check.reset();
  }

  public void resetActions()
  {
    for (SystemAction action : getActions().values())
      action.reset();
  }
}
