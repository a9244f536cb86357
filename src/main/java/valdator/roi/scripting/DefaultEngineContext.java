/*
 * Engine context bound to a static system-user session that, when its engine is first built, also
 * runs every content item in the default library folder. The session is shared by all instances
 * and checked at most once per interval. The public constructors fetch the session before the
 * superclass runs, while the protected one hands over an enclosing context. close releases the
 * engine, so the context fits try-with-resources.
 */
package valdator.roi.scripting;

import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

public class DefaultEngineContext extends NestedEngineContext implements AutoCloseable {
  private static final String MY_LIBRARY_PATH = EngineFactory.LIBRARY_PATH + "default";
  private static SessionController sessionControllerAdmin;
  private static Object syncObject = new Object();
  private static long nextCheck = -1;
  // 30 Sek. nächster check ob verbindung noch läuft.
  private static final long CHECK_INTERVAL = 30000;

  private static void connectAdmin() throws Exception {
    RoiProperties rp = new RoiProperties();
    CredentialObject credential = new CredentialObject();
    credential.setUserName(rp.getRoiSystemUser());
    credential.setModulInfo("DefaultEngineContext"); //$NON-NLS-1$
    credential.setAuthInterface(new ServiceAuthInterface());
    sessionControllerAdmin = SessionController.connect(credential);
  }

  private static SessionController getSessionController() throws Exception {
    // nextCheck starts at -1, so the first call always connects; the time check sits outside the
    // lock, so two threads may both recheck within one interval.
    if (nextCheck <= System.currentTimeMillis()) {
      synchronized (syncObject) {
        if (sessionControllerAdmin == null) {
          connectAdmin();
        } else {
          try {
            // A failed reconnect falls back to a fresh connection; if that also throws, nextCheck
            // is not advanced, so the next call retries.
            sessionControllerAdmin.reconnectIfNeeded();
          } catch (Exception e) {
            connectAdmin();
          }
        }
        nextCheck = System.currentTimeMillis() + CHECK_INTERVAL;
      }
    }
    return sessionControllerAdmin;
  }

  public DefaultEngineContext() throws Exception {
    this(true);
  }

  public DefaultEngineContext(boolean sandboxed) throws Exception {
    // The session is obtained before the superclass constructor runs, so a connect failure stops
    // construction.
    super(sandboxed, getSessionController());
  }

  protected DefaultEngineContext(NestedEngineContext superContext) {
    super(superContext);
    // NOP
  }

  @Override
  protected void initializeEngine() {
    super.initializeEngine();

    try {
      // Uses the static admin session, not the instance's; a null result, a non-folder at that
      // path or a failing script is logged, and the engine stays usable without the remaining
      // default items.
      FolderObjectClientBean folder =
              (FolderObjectClientBean) sessionControllerAdmin.findGlobalObjectByPath(MY_LIBRARY_PATH);
      for (GlobalObjectClientBean item : folder.items()) {
        if (item instanceof ContentInterface) {
          // Items run in the order items() returns them, each through exec, during engine
          // initialization.
          exec((ContentInterface) item);
        }
      }
    } catch (Exception e) {
      Log.error("Could not execute default library", e); //$NON-NLS-1$
    }
  }

  public void close() {
    release();
  }
}
