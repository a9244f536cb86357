package valdator.commons.statistic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import valdator.commons.cron.CronBaseTask;
import valdator.commons.cron.CrontabHandler;

/**
 * An action an administrator can start (e.g. run a script, download logs): its settings
 * ({@link #getConfig()}) are set with {@link #setConfig(Map)}; the buttons run
 * {@link #runActionSync(String)} at once and {@link #runActionImpl(String)} in the background.
 * With cron enabled the action also runs (without button) at the times of its cron time.
 */
public abstract class SystemAction extends Statistic
{
  public enum Status
  {
    NOT_RUN, RUNNING, OK, ERROR
  }

  protected volatile Status status = Status.NOT_RUN;
  protected Map<String, Object> configValues = new HashMap<String, Object>();
  protected volatile String lastMessage;
  protected volatile String error;
  protected String relativeOpenId;
  protected String downloadFile;
  protected Date dateInfo;
  protected String cronTime;
  protected boolean enableCron = false;
  protected SystemStatistic.MailErrorsSetting mailErrorsSetting = SystemStatistic.MailErrorsSetting.NONE;

  protected SystemAction(String name, SystemStatistic parent)
  {
    super(name, parent);
    if (parent != null)
      parent.registerAction(this);
    else
      SystemStatistic.register(this);
  }

  /**
   * The settings offered, with their current values.
   */
  public abstract Map<String, SystemConfigAttribute> getConfig();

  /**
   * The work of a button, run in the background by {@link #startAction(String)}.
   */
  public abstract void runActionImpl(String button) throws SystemActionException;

  /**
   * What a button does at once, before {@link #startAction(String)}.
   */
  public abstract void runActionSync(String button);

  /**
   * Runs {@link #runActionImpl(String)} in the background.
   *
   * @return false if the action is running already
   */
  public boolean startAction(final String button)
  {
    synchronized (this)
    {
      if (status == Status.RUNNING)
        return false;
      status = Status.RUNNING;
      dateInfo = new Date();
    }
    Thread t = new Thread("SystemAction " + name)
    {
      public void run()
      {
        runAction(button);
      }
    };
    t.setDaemon(true);
    t.start();
    return true;
  }

  private void runAction(String button)
  {
    try
    {
      runActionImpl(button);
      status = Status.OK;
    }
    catch (Throwable t)
    {
      Logger.getLogger(getClass()).error("Action " + name + " failed", t);
      error = t.getMessage() != null && t.getMessage().length() > 0 ? t.getMessage() : String.valueOf(t.getCause() != null ? t.getCause() : t);
      addToLog(t, null);
      status = Status.ERROR;
    }
    dateInfo = new Date();
  }

  public void reset()
  {
    clearLog();
    status = Status.NOT_RUN;
    lastMessage = null;
    error = null;
  }

  public Status getStatus()
  {
    return status;
  }

  public Map<String, Object> getConfigValues()
  {
    return configValues;
  }

  /**
   * Takes the values entered for the settings.
   */
  public void setConfig(Map<String, Object> configData) throws Exception
  {
    configValues = new HashMap<String, Object>(configData);
  }

  public String getLastMessage()
  {
    return lastMessage;
  }

  public void setLastMessage(String lastMessage)
  {
    this.lastMessage = lastMessage;
  }

  public String getError()
  {
    return error;
  }

  public void setError(String error)
  {
    this.error = error;
  }

  public String getRelativeOpenId()
  {
    return relativeOpenId;
  }

  public String getDownloadFile()
  {
    return downloadFile;
  }

  public Date getDateInfo()
  {
    return dateInfo;
  }

  public void setDateInfo(Date dateInfo)
  {
    this.dateInfo = dateInfo;
  }

  public String getCronTime()
  {
    return cronTime;
  }

  public void setCronTime(String cronTime)
  {
    this.cronTime = cronTime;
    updateCron();
  }

  public boolean getEnableCron()
  {
    return enableCron;
  }

  public void setEnableCron(boolean enableCron)
  {
    this.enableCron = enableCron;
    updateCron();
  }

  /**
   * Registers the action with the {@link CrontabHandler} while cron is enabled and a cron time is
   * set, else removes it there.
   */
  private synchronized void updateCron()
  {
    String taskName = "SystemAction_" + name;
    CrontabHandler.removeCronTask(taskName);
    if (!enableCron || cronTime == null || cronTime.trim().length() == 0)
      return;
    try
    {
      CrontabHandler.addCronTask(taskName, cronTime, new CronBaseTask()
      {
        public void runTask()
        {
          runActionSync(null);
          startAction(null);
        }
      });
    }
    catch (IllegalArgumentException e)
    {
      addToLog("Invalid cron time", cronTime + ": " + e.getMessage(), null, true);
    }
  }

  public SystemStatistic.MailErrorsSetting getMailErrorsSetting()
  {
    return mailErrorsSetting;
  }

  public void setMailErrorsSetting(SystemStatistic.MailErrorsSetting mailErrorsSetting)
  {
    this.mailErrorsSetting = mailErrorsSetting;
  }
}
