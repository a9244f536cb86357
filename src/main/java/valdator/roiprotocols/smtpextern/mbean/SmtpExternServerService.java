/*
 * Starts and stops the SMTP relay as a plain server and an SSL server, both held in static fields
 * shared by all instances. start does not open them itself: it schedules a daemon timer task that
 * checks once a second whether the autoupdate has finished, and only then cancels the timer and
 * calls startServer. restart stops whichever engines exist, clears them and starts both again. The
 * service status ends as RUNNING only when both servers start; a failure of either leaves it
 * STOPPED.
 */
package valdator.roiprotocols.smtpextern.mbean;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roiprotocols.smtpextern.server.SmtpExternSSLServer;
import valdator.roiprotocols.smtpextern.server.SmtpExternServer;
import valdator.roiprotocols.smtpextern.statistic.SmtpExternStatistic;
import valdator.roiprotocols.smtpextern.statistic.SmtpExternStatistics;

import java.util.Timer;
import java.util.TimerTask;

public class SmtpExternServerService implements SmtpExternServerServiceMBean {

     private static Timer timer = null;
     private static SmtpExternServer engine = null;
     private static SmtpExternSSLServer engineSSL = null;
     private static final SystemStatistic stat = SmtpExternStatistic.getInstance();

     @Override
     public void start() {
          SmtpExternStatistics.getInstance();
          stat.info("Starting SMTP Relay Server", null, null);

          stat.setServiceStatus(SystemStatistic.ServiceStatus.NOT_STARTED_YET);
          ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
          startLogger.writeDescToFile("Starting valdator core smtp extern server...\n\n", "");

          InitializeTask initTask = new InitializeTask();
          timer = new Timer(true);
          // The first check runs after one second, then every second until autoupdateFinished
          // returns true; the daemon flag keeps the timer thread from holding the JVM open.
          timer.schedule(initTask, 1000, 1000);
     }

     @Override
     public void stop() {
          stat.info("Stopping SMTP Relay Server", null, null);

          if (timer != null) {
               timer.cancel();
          }

          // Unlike restart, stop leaves the engine fields set after stopping them.
          if (engine != null) {
               engine.stopServer();
          } else {
               stat.warn("SMTP Relay Server was not running", null, null);
          }

          if (engineSSL != null) {
               engineSSL.stopServer();
          } else {
               stat.warn("SMTP SSL Relay Server was not running", null, null);
          }
     }

     private class InitializeTask extends TimerTask {
          @Override
          public void run() {
               if (ServiceUtils.autoupdateFinished()) {
                    stat.info("SMTP SSL Relay Server: Server is started", null, null);
                    // stop Timer
                    timer.cancel();

                    // start Server
                    startServer();

               }
          }
     }

     public static void startServer() {
          boolean failed = false;
          try {
               engine = SmtpExternServer.startServer();
               stat.setServiceStatus(SystemStatistic.ServiceStatus.RUNNING);
          } catch (Exception ex) {
               failed = true;
               stat.warn("SMTP Relay Server failed to start: " + ex, null, null);
               stat.setServiceStatus(SystemStatistic.ServiceStatus.STOPPED);
          }

          try {
               engineSSL = SmtpExternSSLServer.startServer();
               // If the plain server has already failed, a successful SSL start leaves the status
               // at STOPPED.
               if (!failed) {
                    stat.setServiceStatus(SystemStatistic.ServiceStatus.RUNNING);
               }
          } catch (Exception ex) {
               stat.warn("SMTP SSL Relay Server failed to start: " + ex, null, null);
               // This also overrides a RUNNING status set just before for the plain server.
               stat.setServiceStatus(SystemStatistic.ServiceStatus.STOPPED);
          }

     }

     public static void restart() {
          if (engine != null) {
               engine.stopServer();
               engine = null;
          }

          if (engineSSL != null) {
               engineSSL.stopServer();
               engineSSL = null;
          }

          startServer();
     }
}
