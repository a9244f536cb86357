package valdator.commons.utils;

/**
 * Waits a given time: {@link #doWait()} returns when it is over.
 */
public class WaitThread extends Thread
{
  private long time = 0;

  public WaitThread(long time)
  {
    this.time = time;
    setDaemon(true);
  }

  /**
   * Waits for the time given (less if the thread is interrupted).
   */
  public void doWait()
  {
    try
    {
      this.start();
      this.join(this.time);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public void run()
  {
    try
    {
      Thread.sleep(time);
    }
    catch (InterruptedException e)
    {
    }
  }
}
