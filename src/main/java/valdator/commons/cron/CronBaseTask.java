package valdator.commons.cron;

/**
 * A task run by the {@link CrontabHandler} at the times of its cron time.
 */
public abstract class CronBaseTask implements Runnable
{
  /**
   * The task's work; run in a thread of its own.
   */
  public abstract void runTask();

  public void run()
  {
    runTask();
  }
}
