/*
 * Creates, finds and tears down ApiSession objects held in a named GenericCache. It links each
 * session to its SessionController under the API_SESSION key, and to legacy WebServiceSessionBean
 * entries in a second cache. getApiSession resolves an id, converting "WSSID_" legacy ids, and
 * creates a new session when none is found. connectApiSession logs in and links the controller and
 * session both ways, and disconnectApiSession closes, removes and unlinks them. A cache removal
 * callback closes each ApiSession that leaves the cache, so its transactions are rolled back.
 */
package valdator.api.common.session;

import valdator.api.common.beans.request.BaseRequest;
import valdator.commons.cache.GenericCache;
import valdator.commons.logging.Log;
import valdator.commons.utils.RandomIdGenerator;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpSession;

public final class ApiSessionFactory {
	public static final String API_SESSION_ID = "ApiSessionId"; //$NON-NLS-1$
	/**
	 * These are the keys under which a SessionController stores its ApiSession and its legacy
	 * bean.
	 */
	private static final String API_SESSION = ApiSession.class.getName();
	private static final String LEGACY_SESSION = WebServiceSessionBean.class.getName();

	/**
	 * These request classes can be handled without a logged-in controller.
	 */
	private static Set<Class<? extends BaseRequest>> unauthenticatedRequestBeans = new HashSet<>();
	static {
		// Every ApiSession removed from the cache, whether by timer or by size, is closed.
		getSessionCache().setCacheRemoveCallback((key, object, byTimer, bySize) -> {
			if (object instanceof ApiSession) {
				((ApiSession)object).close();
			}
			return true;
		});
	}

	private ApiSessionFactory() {
	}

	public static boolean needsAuthentication(BaseRequest requestBean) {
		return !unauthenticatedRequestBeans.contains(requestBean.getClass());
	}

	public static void registerUnauthenticatedRequestBean(Class<? extends BaseRequest> clazz) {
		unauthenticatedRequestBeans.add(clazz);
	}

	/**
	 * Never returns null. A null, unknown or expired id yields a new session with a new id, so the
	 * caller must send back the returned session's id, not the one it passed in.
	 */
	public static ApiSession getApiSession(String sessionId) {

		GenericCache sessionCache = getSessionCache();
		ApiSession apiSession = null;

		if (sessionId != null) {
			if (sessionId.startsWith("WSSID_")) { //$NON-NLS-1$
				apiSession = convertLegacySession(sessionCache, sessionId);
			} else {
				apiSession = (ApiSession) sessionCache.get(sessionId);
			}
		}

		if (apiSession == null) {
			apiSession = createApiSession(sessionCache);
		}

		// If reconnecting fails, the controller is dropped and the session goes on with no
		// controller.
		synchronized (apiSession) {
			SessionController sessionController = apiSession.getSessionController();
			if (sessionController != null) {
				try {
					sessionController.reconnectIfNeeded();
				} catch (Exception e) {
					apiSession.setSessionController(null);
				}
			}
		}

		return apiSession;
	}

	public static ApiSession getApiSession(SessionController sessionController) {
		return (ApiSession) sessionController.get(API_SESSION);
	}

	public static void connectApiSession(ApiSession session, String username) {
		connectApiSession(session, username, null, true);
	}

	public static void connectApiSession(ApiSession session, String username, String password) {
		connectApiSession(session, username, password, false);
	}

	/**
	 * noPassword logs in through ServiceAuthInterface instead of a password. A failed login is
	 * only logged at debug level and leaves the session without a controller, so callers must
	 * check getSessionController afterwards.
	 */
	private static void connectApiSession(ApiSession session, String username, String password, boolean noPassword) {
		if (session == null) {
			return;
		}

		final CredentialObject credential = new CredentialObject();
		credential.setUserName(username);
		if (noPassword) {
			credential.setAuthInterface(new ServiceAuthInterface());
		} else {
			credential.setPassWord(password);
		}
		credential.setModulInfo("ApiSession"); //$NON-NLS-1$
		credential.setIp(session.getRemoteAddr());
		credential.setLoginInfo(session.getLoginInfo());

		try {
			// The controller is stored before the back-link is set, so
			// getApiSession(SessionController) finds this session.
			final SessionController sessionController = SessionController.connect(credential);
			session.setSessionController(sessionController);
			session.setLocale(sessionController.getLocale());
			sessionController.put(API_SESSION, session);
		} catch (Exception e) {
			Log.debug("Login failed", e);
		}
	}

	public static void disconnectApiSession(ApiSession session) {
		if (session == null) {
			return;
		}

		// Closing first rolls back open transactions before the session leaves the cache.
		session.close();
		getSessionCache().remove(session.getSessionId());

		final SessionController sessionController = session.getSessionController();
		if (sessionController != null) {
			// Only API sessions disable their controller and drop the legacy web-service and HTTP
			// sessions. A LEGACY session leaves the controller in place for its legacy client.
			if (session.getSource() == ApiSession.Source.API) {
				try {
					removeLegacySessions(sessionController);
					sessionController.disable();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			session.setSessionController(null);
			sessionController.put(API_SESSION, null);
		}
	}

	private static ApiSession createApiSession(GenericCache sessionCache) {
		ApiSession session;
		// Locking the cache makes the check for a free id and the put one atomic step among
		// creators.
		synchronized (sessionCache) {
			String sessionId = null;
			do {
				sessionId = RandomIdGenerator.createId();
			} while (sessionCache.contains(sessionId));

			session = new ApiSession(sessionId);
			sessionCache.put(sessionId, session);
		}
		return session;
	}

	/**
	 * Returns null if the legacy id is not in the web-service cache. If the controller's linked
	 * ApiSession is still cached, it is reused. Otherwise a new LEGACY session is created and
	 * linked both ways.
	 */
	private static ApiSession convertLegacySession(GenericCache sessionCache, String legacySessionId) {
		GenericCache cache = getWebServiceCache();
		WebServiceSessionBean wsSessionBean = (WebServiceSessionBean) cache.get(legacySessionId);
		if (wsSessionBean == null) {
			return null;
		}

		SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController"); //$NON-NLS-1$

		ApiSession apiSession = (ApiSession) sessionController.get(API_SESSION);
		if (apiSession != null) {
			synchronized (sessionCache) {
				apiSession = (ApiSession) sessionCache.get(apiSession.getSessionId());
			}
		}

		if (apiSession != null) {
			return apiSession;
		}

		apiSession = createApiSession(sessionCache);
		apiSession.setLocale(sessionController.getLocale());
		apiSession.setSessionController(sessionController);
		sessionController.put(API_SESSION, apiSession);
		sessionController.put(LEGACY_SESSION, wsSessionBean);

		apiSession.setSource(ApiSession.Source.LEGACY);

		return apiSession;
	}

	/**
	 * An existing live legacy bean is reused. Otherwise the id is "WSSID_" plus the session id,
	 * e.g. "abc" becomes "WSSID_abc", which getApiSession recognises as legacy.
	 */
	public static String createLegacySession(ApiSession session) {
		SessionController sessionController = session.getSessionController();
		WebServiceSessionBean wsBean = getLegacySession(sessionController);

		if (wsBean != null) {
			return wsBean.getWsSessionId();
		}

		GenericCache cache = getWebServiceCache();
		String wsSessionId = "WSSID_" + session.getSessionId(); //$NON-NLS-1$
		wsBean = new WebServiceSessionBean();
		wsBean.setWsSessionId(wsSessionId);
		wsBean.setAttribute("SessionController", sessionController); //$NON-NLS-1$
		cache.put(wsSessionId, wsBean);
		sessionController.put(LEGACY_SESSION, wsBean);

		return wsSessionId;
	}

	private static WebServiceSessionBean getLegacySession(SessionController sessionController) {
		WebServiceSessionBean wsBean = (WebServiceSessionBean) sessionController.get(LEGACY_SESSION);
		if (wsBean != null) {
			// The bean is re-read from the cache, so a bean that has expired from the cache counts
			// as absent.
			wsBean = (WebServiceSessionBean) getWebServiceCache().get(wsBean.getWsSessionId());
		}
		return wsBean;
	}

	private static void removeLegacySessions(SessionController sessionController) {
		WebServiceSessionBean wsBean = (WebServiceSessionBean) sessionController.get(LEGACY_SESSION);
		if (wsBean != null) {
		    getWebServiceCache().remove(wsBean.getWsSessionId());
		}

		// The HTTP session linked to the controller, if any, is invalidated as well. A failure is
		// only logged.
		HttpSession httpSession = WebSessionHelper.getSession(sessionController);
		if (httpSession != null) {
			try {
				httpSession.invalidate();
			} catch (Exception e) {
				Log.warning("Could not invalidate legacy HTTP session", e);
			}
		}
	}

	private static GenericCache getSessionCache() {
		return GenericCache.getInstance("valdator.api.common.session.ApiSessionFactory.SessionCache", Integer.MAX_VALUE, 60000, 600000); //$NON-NLS-1$
	}

	private static GenericCache getWebServiceCache() {
		return GenericCache.getInstance("WebServiceSessions", Integer.MAX_VALUE, 5000, 600000); //$NON-NLS-1$
	}
}
