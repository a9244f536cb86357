package valdator.commons.statistic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A check of the system (memory, CPU, database, ...): {@link #performCheck()} measures, fills
 * {@link #details} and sets {@link #performanceStatus}. Checks run one at a time in the background
 * (see {@link #startCheck()}).
 */
public abstract class SystemCheck extends Statistic
{
  /** rating of a check's result, from good to bad (INFO: not rated) */
  public enum PerformanceStatus
  {
    INFO, OK, WARN, CRITICAL
  }

  public enum Status
  {
    NOT_RUN, RUNNING, OK, ERROR
  }

  protected final Class<?> logClass;
  protected volatile Status status = Status.NOT_RUN;
  protected PerformanceStatus performanceStatus = PerformanceStatus.INFO;
  protected List<SystemCheckDetail> details = Collections.synchronizedList(new ArrayList<SystemCheckDetail>());

  protected SystemCheck(String name, Class<?> logClass, SystemStatistic parent)
  {
    super(name, parent);
    this.logClass = logClass != null ? logClass : getClass();
    if (parent != null)
      parent.registerCheck(this);
    else
      SystemStatistic.register(this);
  }

  /**
   * Measures and fills details and performanceStatus.
   */
  public abstract void performCheck() throws SystemCheckException;

  /**
   * Whether the check rates the system (else it only informs).
   */
  public abstract boolean offersPerformanceStatus();

  /**
   * Runs this check in the background.
   *
   * @return false if a check is running already
   */
  public boolean startCheck()
  {
    List<SystemCheck> one = new ArrayList<SystemCheck>();
    one.add(this);
    return SystemStatistic.runChecks(one);
  }

  /**
   * Runs the check now: earlier results and log are dropped first; a failing check ends with
   * status ERROR and performance CRITICAL.
   */
  public void runCheck()
  {
    details.clear();
    clearLog();
    performanceStatus = PerformanceStatus.INFO;
    status = Status.RUNNING;
    try
    {
      performCheck();
      if (status == Status.RUNNING)
        status = Status.OK;
    }
    catch (Throwable t)
    {
      Logger.getLogger(logClass).error("Check " + name + " failed", t);
      addToLog(t.getMessage() != null ? t.getMessage() : String.valueOf(t), null, null, t);
      performanceStatus = PerformanceStatus.CRITICAL;
      status = Status.ERROR;
    }
  }

  /**
   * The worse of two ratings (CRITICAL before WARN before OK before INFO).
   */
  protected PerformanceStatus setLowerState(PerformanceStatus state1, PerformanceStatus state2)
  {
    if (state1 == null)
      return state2;
    if (state2 == null)
      return state1;
    return state1.ordinal() >= state2.ordinal() ? state1 : state2;
  }

  public void reset()
  {
    details.clear();
    clearLog();
    performanceStatus = PerformanceStatus.INFO;
    status = Status.NOT_RUN;
  }

  public Status getStatus()
  {
    return status;
  }

  public void setStatus(Status status)
  {
    this.status = status;
  }

  public PerformanceStatus getPerformanceStatus()
  {
    return performanceStatus;
  }

  public void setPerformanceStatus(PerformanceStatus performanceStatus)
  {
    this.performanceStatus = performanceStatus;
  }

  /**
   * The result as status: CRITICAL is ERROR, WARN is WARN, else OK.
   */
  public SystemStatistic.Status getCheckStatus()
  {
    if (performanceStatus == PerformanceStatus.CRITICAL)
      return SystemStatistic.Status.ERROR;
    if (performanceStatus == PerformanceStatus.WARN)
      return SystemStatistic.Status.WARN;
    return SystemStatistic.Status.OK;
  }

  public List<SystemCheckDetail> getSystemCheckDetails()
  {
    synchronized (details)
    {
      return new ArrayList<SystemCheckDetail>(details);
    }
  }

  public void setDetails(List<SystemCheckDetail> details)
  {
    this.details = Collections.synchronizedList(details);
  }
}
