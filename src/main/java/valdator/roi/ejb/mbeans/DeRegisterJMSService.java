/*
 * Once the system has started, runs a background thread that calls
 * TransactionController.handleJMSDisconnect every 500 ms until stop sets its finished flag.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.messaging.common.TransactionController;

import java.util.Timer;
import java.util.TimerTask;

public class DeRegisterJMSService implements DeRegisterJMSServiceMBean {

	private Timer initTimer = null;
	private RemoveJMSThread rjmst = null;

	public void start() {
		System.err
				.println("---------- Starting DeRegisterJMSService -----------");
		ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile("Starting deregister jms service...\n\n",
				"");
		try {
			InitializeTask initTask = new InitializeTask();
			initTimer = new Timer(true);
			initTimer.schedule(initTask, 1000, 1000);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

	public void stop() {
		System.err
				.println("---------- Stopping DeRegisterJMSService -----------");
		try {
			// rjmst is null until InitializeTask runs; the catch absorbs the NullPointerException
			// when stop comes first.
			rjmst.finished = true;
		} catch (Exception e) {
		}
	}

	public class RemoveJMSThread extends Thread {
		public boolean finished = false;

		@Override
		public void run() {
			// The flag is checked before each sleep, so after stop the thread makes at most one
			// more call.
			while (!finished) {
				try {
					sleep(500);
					TransactionController.handleJMSDisconnect();
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			}
		}
	}

	private class InitializeTask extends TimerTask {
		public void run() {
			if (ServiceUtils.systemStarted()) {
				System.err.println("DeRegisterJMSService: Server is started");
				// Takes the same ServiceUtils.synchronizer lock as the other services' start-up
				// tasks while creating the thread.
				synchronized (ServiceUtils.synchronizer) {
					initTimer.cancel();
					rjmst = new RemoveJMSThread();
					rjmst.start();
				}
			}
		}
	}
}
