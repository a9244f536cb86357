/*
 * Starts three SmbServer instances once ServiceUtils reports that the autoupdate has finished, and
 * destroys them on stop. start only schedules a daemon Timer that polls every second after a
 * one-second delay. The InitializeTask running on that timer creates the servers and cancels the
 * timer. stop may therefore run before, during or after that happens.
 */
package valdator.roiprotocols.smb.service.mbean;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roiprotocols.smb.service.SmbServer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Startet einen CIFS Server.
 * SMB / NetBios 
 * 
 */
public class NewSmbServerService implements NewSmbServerServiceMBean {

	/**
	 * Created by start and cancelled either by InitializeTask once the servers launch or by stop.
	 * As a daemon timer it does not keep the JVM alive.
	 */
	private Timer timer = null;
	/**
	 * Set on the timer thread by InitializeTask and read by stop. Each engine stays null until its
	 * own server is created, which is why stop checks them one by one.
	 */
	private SmbServer engine = null;
	private SmbServer engine2 = null;
	private SmbServer engine3 = null;

	public void start() {

		System.err.println("---------- Starting valdator core CIFS-Server -------------");

		final ValdatorCoreStartDescLogger descLogger = new ValdatorCoreStartDescLogger();
		descLogger.writeDescToFile("Starting valdator core cifs server...\n\n", "");

		final NewSmbServerService.InitializeTask task = new NewSmbServerService.InitializeTask();
		timer = new Timer(true);
		timer.schedule(task, 1000, 1000);
	}

	public void stop() {
		System.err.println("---------- Stopping valdator core CIFS-Server -------------");
		if (timer != null) {
			timer.cancel();
		}
		if (engine != null) {
			engine.destroy();
		} else {
			System.err.println("CIFS-Server was not running");
		}
		if (engine2 != null) {
			engine2.destroy();
		} else {
			System.err.println("CIFS-Server 2 was not running");
		}
		if (engine3 != null) {
			engine3.destroy();
		} else {
			System.err.println("CIFS-Server 3 was not running");
		}
	}

	private class InitializeTask extends TimerTask {
		public void run() {
			if (ServiceUtils.autoupdateFinished()) {
				// service can be started
				System.err.println("CIFSService Server is started");
				// Cancelling from inside run lets this run finish but stops further polls, so the
				// servers are created only once.
				timer.cancel();
				try {
					// Create the CIFS server
					engine = new SmbServer("Port1");
					engine.start();
					
					engine2 = new SmbServer("Port2");
					engine2.start();
					
					engine3 = new SmbServer("NetBiosBridgePort");
					engine3.start();
				}
				catch (final Exception ex) {
					// If one start throws, the engines after it stay null, and stop then reports
					// them as not running.
					ex.printStackTrace(System.err);
				}
			}
		}
	}

}
