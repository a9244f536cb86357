/*
 * Runs a one-time startup job once the server's autoupdate is finished: it connects as the ROI
 * system user, creates the "metadb" crypt key pair and loads the super object cache size. It then
 * reads a MetaDb property that switches the warmup on, and finally disconnects. start schedules a
 * daemon timer that polls every second. InitializeTask retries connect until a session exists,
 * then cancels the timer and runs warmup. The service also acts as the CryptKeyAuthInterface
 * handed to the key controller, and reports itself privileged only while the key pair is being
 * created.
 */
package valdator.roi.ejb.mbeans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MetaDbWarmupService implements MetaDbWarmupServiceMBean, CryptKeyAuthInterface {

	protected boolean listenActive = true;
	private Timer initTimer = null;

	private SessionController sessionController = null;

  private long itemCount = 0;

  /**
   * True only during the createCryptKeyPair call in warmup.
   */
  private transient boolean privilegedForCrypting = false; // true if priv.

  public void start() {
    System.err.println("---------- Starting MetaDb Warmup Service -----------");
    ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
    startLogger.writeDescToFile("Starting metadb warmup service...\n\n", "");

		try {
			InitializeTask t = new InitializeTask();
			initTimer = new Timer(true);
			initTimer.schedule(t, 1000, 1000);

		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

	public void stop() {
		System.err.println("---------- Stopping MetaDb Warmup Service -----------");
	}

	private void connect() throws Exception {
		if (sessionController == null) {
      System.err.println("Not connected, so reconnect...");
      try {
			RoiProperties rp = new RoiProperties();

			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setAuthInterface(new ServiceAuthInterface());
			credential.setModulInfo("MetaDbWarmupService");
				
			sessionController = SessionController.connect(credential);
      } catch (Exception e) {
        // Resetting to null makes InitializeTask retry the connect on its next tick.
        sessionController = null;
      }
		} else {
			sessionController.reconnectIfNeeded();
		}
	}
		
  private void warmup() throws Throwable {
    MetaDb metaDb = sessionController.getMetaDbInstance();

    try {
      // create the initial crypt key pair
      CryptKeyController cryptKeyController = new CryptKeyController();
      // Set just before the call and cleared in finally, so the flag is false again even if key
      // creation throws.
      privilegedForCrypting = true;
      cryptKeyController.createCryptKeyPair("metadb", this, sessionController);
    } catch (Exception e) {
      e.printStackTrace(System.err);
    } finally {
      privilegedForCrypting = false;
    }

    System.out.println("Setting superobject cache size...");
    SuperObjectClientCachedBean.loadCachedSize();

		// Stays "false" if reading the property fails, so warmup runs only when the property reads
		// "true", ignoring case.
		String doWarmup = "false";
		try {
			doWarmup = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/metadb/control/PerformMetaDbWarmup")[0];
		} catch (Throwable th) {
			// ignore
			;
		}

		if (doWarmup.equalsIgnoreCase("true")) {
			MetaDbUtils mdbu = new MetaDbUtils(sessionController);
			long time = System.currentTimeMillis();

      System.err.println("Warmup finished (" + itemCount + " Objects) in: " + (System.currentTimeMillis() - time) + " ms");
		} else {
			System.err.println("MetaDb Warmup is disabled");
		}
		
  }

  /**
   * Answers the CryptKeyAuthInterface query; it returns true only inside warmup's key-creation
   * block.
   */
  public boolean isPrivilegedForCrypting() {
    return privilegedForCrypting;
  }

  private class InitializeTask extends TimerTask {
		@Override
		public void run() {
			if (ServiceUtils.autoupdateFinished()) {
	      System.err.println("MetaDbWarmupService: Server is started");
				
				try {
					connect();
				} catch (Exception e) {
				}

				// The timer is cancelled only once a session exists; until then connect is retried
				// each second.
				if (sessionController != null) {
					initTimer.cancel();

					try {
            warmup();
            // Runs only when warmup returns normally; if warmup throws, the throwable is printed
            // instead.
            sessionController.disconnect();
					} catch (Throwable th) {
						th.printStackTrace(System.err);
					}
				}
			}
		}
	}

}
