/*
 * Keeps one SessionController per ident, logged in as the configured system user, in a static
 * concurrent map shared by all threads. A caller either passes a main-admin controller, which is
 * reused after reconnecting, or gets the cached one. isConnected creates the cached controller on
 * first use and checks it again once its keep-alive deadline has passed; the deadline is stored as
 * an attribute on the controller. If a controller is already registered by the time a new one is
 * ready, the registered one is kept and the new one is disconnected.
 */
package valdator.roi.ejb.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionControllerAdmin {

    private static final String KEEPALIVE_TIME_KEY = "__SCA_KeepAlive";
    /**
     * Milliseconds between connection checks: a controller checked at time t is not checked again
     * before t + 30000.
     */
    private static final long KEEPALIVE_THRESHOLD = 30000L;

    private static final Map<String, SessionController> sessionControllers = new ConcurrentHashMap<String, SessionController>();

    public static SessionController getSessionControllerAdmin(final String ident)   {
        return getSessionControllerAdmin(null, ident);
    }

    /**
     * A main-admin controller is reused if reconnectIfNeeded succeeds. Otherwise the failure is
     * printed and the cached controller for ident is returned instead, which is null if none could
     * be connected.
     */
    public static SessionController getSessionControllerAdmin(final SessionController sessionController, final String ident) {
        boolean createNewSession = true;
        if (sessionController != null && sessionController.isMainAdmin()) {
            try {
                sessionController.reconnectIfNeeded();
                createNewSession = false;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        if (createNewSession) {
            try {
                isConnected(ident);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return sessionControllers.get(ident);
        } else {
            return sessionController;
        }

    }

    // Makes sure a connected controller is registered for the ident; checks the connection again once the keep-alive time has passed.
    private static void isConnected(final String ident) throws Exception {
        SessionController scToPut = null;
        SessionController sessionController = sessionControllers.get(ident);
        if (sessionController == null) {
            sessionController = connect(ident);
            scToPut = sessionController;
            sessionController.put(KEEPALIVE_TIME_KEY, System.currentTimeMillis() + KEEPALIVE_THRESHOLD);
        } else {
            final Long keepaliveTime = (Long) sessionController.get(KEEPALIVE_TIME_KEY);
            if (keepaliveTime == null || keepaliveTime < System.currentTimeMillis()) {
                try {
                    sessionController.reconnectIfNeeded();
                } catch (final Exception e) {
                    // The stale entry is dropped so that the replacement is registered below.
                    sessionController = connect(ident);
                    scToPut = sessionController;
                    if (sessionControllers.containsKey(ident)) {
                        sessionControllers.remove(ident);
                    }
                }
                // The deadline is renewed after each check, whether the old controller recovered
                // or was replaced.
                sessionController.put(KEEPALIVE_TIME_KEY, System.currentTimeMillis() + KEEPALIVE_THRESHOLD);
            }
        }

        if (scToPut != null) {
            boolean disconnect = false;
            if (sessionControllers.containsKey(ident)) {
                disconnect = true;
                sessionController = sessionControllers.get(ident);
            } else {
                sessionControllers.put(ident, scToPut);
            }
            if (disconnect) {
                scToPut.disconnect();
            }
        }

    }

    /**
     * Builds credentials from the system user in RoiProperties, a ServiceAuthInterface and the
     * ident as module info, then opens a new session with them.
     */
    private static SessionController connect(final String ident) throws Exception   {
        final RoiProperties rp = new RoiProperties();
        final CredentialObject credential = new CredentialObject();
        credential.setUserName(rp.getRoiSystemUser());
        credential.setAuthInterface(new ServiceAuthInterface());
        credential.setModulInfo(ident);
        return SessionController.connect(credential);
    }

}
