/*
 * Starts and stops the SMTP server as a managed service. start marks the service NOT_STARTED_YET
 * and schedules a timer task that checks once a second, after a one-second delay, whether
 * ServiceUtils.autoupdateFinished reports true; the first time it does, the task cancels the timer
 * and calls startServer. The running server lives in the static engine field shared by
 * startServer, restart and stop, and the service status follows each outcome.
 */
package valdator.roiprotocols.smtp.mbean;

import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roiprotocols.smtp.server.SmtpServer;
import valdator.roiprotocols.smtp.statistic.SmtpStatistic;
import valdator.roiprotocols.smtp.statistic.SmtpStatistics;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SmtpServerService implements SmtpServerServiceMBean
{
  private Timer timer = null;

  /**
   * Static so that the static startServer and restart reach the same server that stop shuts down.
   */
  private static SmtpServer engine = null;

  // ----------------------------------------------------------------------------

  private static final SystemStatistic stat = SmtpStatistic.getInstance();

  // ----------------------------------------------------------------------------

  public void start()
  {
    // The return value is unused; only creating the statistics instance matters.
    SmtpStatistics.getInstance(); // Init Statistics

    stat.info("Starting Roi Smtp-Server", null, null);
    stat.setServiceStatus(SystemStatistic.ServiceStatus.NOT_STARTED_YET);

    ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
    startLogger.writeDescToFile("Starting valdator core smtp server...\n\n", "");

    InitializeTask initTask = new InitializeTask();
    // A daemon timer, so the pending poll never keeps the JVM alive on its own.
    timer = new Timer(true);
    timer.schedule(initTask, 1000, 1000);

  }

  // ----------------------------------------------------------------------------

  public void stop()
  {
    stat.info("Stopping Roi Smtp-Server", null, null);
    if (timer != null)
    {
      // Cancelling first keeps a pending poll from starting the server after stop.
      timer.cancel();
    }
    if (engine != null)
    {
      engine.stopServer();
    }
    else
    {
      stat.warn("Smtp-Server was not running", null, null);
    }
    stat.setServiceStatus(SystemStatistic.ServiceStatus.STOPPED);
  }

  // ----------------------------------------------------------------------------------------------

  private class InitializeTask extends TimerTask
  {
    public void run()
    {
      if (ServiceUtils.autoupdateFinished())
      {
        stat.info("SmtpServerService: Server is started", null, null);
        // Cancelling from inside the task lets this run finish but prevents further runs, so the
        // server is started once.
        timer.cancel();
        startServer();
      }

    }
  }

  // ----------------------------------------------------------------------------

  public static void startServer()
  {
    try
    {
      engine = SmtpServer.startServer();
      stat.setServiceStatus(SystemStatistic.ServiceStatus.RUNNING);
    }
    catch (IOException | MetaDbException e)
    {
      // For example, a port already in use makes the ServerSocket constructor throw IOException;
      // the status becomes STOPPED and engine keeps its previous value.
      stat.setServiceStatus(SystemStatistic.ServiceStatus.STOPPED);
    }
  }

  // ----------------------------------------------------------------------------

  public static void restart()
  {
    if (engine != null)
    {
      // Stopping closes the listening socket, so the new server can bind the same port.
      engine.stopServer();
      engine = null;
    }

    startServer();

  }

}
