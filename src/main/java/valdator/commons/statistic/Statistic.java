package valdator.commons.statistic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * What all entries of the statistics tree have: a name, under which it is registered (see
 * {@link SystemStatistic#getStatistic(String)}), its parent statistic, descriptions and a log of
 * the last entries.
 */
public abstract class Statistic
{
  /** entries kept in a log */
  public static final int MAX_LOG_ENTRIES = 100;

  protected String name;
  protected SystemStatistic parent;
  protected Queue<SystemStatisticLog> log = new ConcurrentLinkedQueue<SystemStatisticLog>();

  protected Statistic(String name, SystemStatistic parent)
  {
    this.name = name;
    this.parent = parent;
  }

  public String getName()
  {
    return name;
  }

  public SystemStatistic getParent()
  {
    return parent;
  }

  public abstract String getDescription();

  public abstract String getShortDescription();

  public Queue<SystemStatisticLog> getLog()
  {
    return log;
  }

  public void setLog(Queue<SystemStatisticLog> log)
  {
    this.log = log;
  }

  public void clearLog()
  {
    log.clear();
  }

  /**
   * Adds an entry to the log.
   *
   * @param error an error entry (severity ERROR), else INFO
   */
  public void addToLog(String message, String detail, Object objectId, boolean error)
  {
    addLogEntry(new SystemStatisticLog(error ? "ERROR" : "INFO", message, detail, objectId, error));
  }

  /**
   * Adds an error entry with the exception's stack trace as detail (after the given detail).
   */
  public void addToLog(String message, String detail, Object objectId, Throwable t)
  {
    String stack = stackTrace(t);
    addLogEntry(new SystemStatisticLog("ERROR", message, detail == null ? stack : detail + "\n" + stack, objectId, true));
  }

  public void addToLog(Throwable t, Object objectId)
  {
    addToLog(String.valueOf(t), null, objectId, t);
  }

  protected void addLogEntry(SystemStatisticLog entry)
  {
    log.offer(entry);
    while (log.size() > MAX_LOG_ENTRIES)
      log.poll();
  }

  static String stackTrace(Throwable t)
  {
    if (t == null)
      return null;
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
