/*
 * Demonstrates a ping-pong handshake on the thread's own monitor: run loops waiting for a notify
 * and answers with one, while invoke notifies the worker and waits for that answer. Callers must
 * start the thread and call waitUntilStarted before the first invoke, or invoke's notify can
 * arrive before the worker waits.
 */
package valdator.roiprotocols.smb.test;

public class TestThread extends Thread
{
  boolean started = false;

  // -------------------------------------------------------------------------------------------------------------------------------
  public TestThread()
  {
    super();
  }

  // -------------------------------------------------------------------------------------------------------------------------------
  public void run()
  {
    while (true)
    {
      synchronized (this)
      {
        try
        {
          System.out.println("waiting");
          // Since the monitor is freed only by wait(), an invoke issued after waitUntilStarted
          // enters its block only once the worker waits, so its notify is not lost.
          started = true;
          this.wait();
          System.out.println("notified");
          // Wakes the caller blocked in invoke.
          this.notify();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  // -------------------------------------------------------------------------------------------------------------------------------
  public void invoke()
  {
    synchronized (this)
    {
      this.notify();
      try
      {
        System.out.println("wait for answer");
        this.wait();
        System.out.println("got answer");
      }
      catch (Exception e)
      {
      }
    }
  }

  // -------------------------------------------------------------------------------------------------------------------------------
  public void waitUntilStarted()
  {
    while (!started)
    {
      try
      {
        // The currentThread result is discarded; only the 10 ms polling sleep matters.
        this.currentThread();
        Thread.sleep(10);
      }
      catch (Exception e)
      {
      }
    }
  }

  // -------------------------------------------------------------------------------------------------------------------------------
  public int testBreak()
  {
    int i = 1;

    i = 2;
    return i;
  }

  public static void main(String[] args)
  {
    System.out.println("b1");
  };
};
