/*
 * MBean that starts an FTP server once the autoupdate has finished. start schedules a daemon timer
 * that polls every second after one second. When ServiceUtils.autoupdateFinished returns true, the
 * task cancels the timer and builds a ServerEngine from ftpd.conf under the JBoss server home.
 * stop cancels the polling and stops the engine if one was created.
 */
package valdator.roiprotocols.ftp.mbean;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.common.ServiceUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jalbelix.server.ServerEngine;
import jalbelix.server.ftp.FtpServer;

public class FtpServerService implements FtpServerServiceMBean {
	
	
	private Timer timer = null;
	private ServerEngine engine = null;
	
	public void start()  {
		System.err.println("---------- Starting Roi Ftp-Server -------------");
		ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile("Starting valdator core ftp server...\n\n", "");
		InitializeTask initTask = new InitializeTask();
		// Daemon timer, so pending polling does not keep the JVM alive.
		timer = new Timer(true);
		timer.schedule(initTask, 1000, 1000);
	}
	
	public void stop() {
		System.err.println("---------- Stopping Roi Ftp-Server -------------");
		if (timer != null) {
			timer.cancel();
		}
		// engine is still null if stop runs before the autoupdate finished or if startup threw
		// before engine was assigned.
		if (engine != null) {
			engine.stopServer();
		} else {
			System.err.println("Server was not running");
		}
	}
	
	private class InitializeTask extends TimerTask {
		public void run() {
			if (ServiceUtils.autoupdateFinished()) {
				// Cancelling first means startup is tried only once, even when it then throws.
				timer.cancel();
				String serverHome = System.getProperty("jboss.server.home.dir");
				String configFile = serverHome + "/deploy/roi.ear/config/protocols/ftp/ftpd.conf";
				try {
					File f = new File(configFile);
					// Only prints whether the config exists; the server is built either way.
					System.err.println(f.exists());
					FtpServer server = new FtpServer(f);
					engine = new ServerEngine(server);
					engine.startServer();
				} catch (Exception ex) {
					ex.printStackTrace(System.err);
				}
			}
		}
	}
}
