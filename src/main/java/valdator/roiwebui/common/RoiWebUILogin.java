/*
 * Holds one logged-in backend session per HTTP session, stored as a session attribute under the
 * class name, and finds or creates it for each request. The central getInstance tries these
 * sources in order: the existing session entry, a per-ident cache keyed by a transferred
 * web-service session id, a session controller looked up by that id, an encoded credential saved
 * in the session, and finally a user name and password saved in the session. Concurrent requests
 * that carry the same transferred id are serialized through a per-id read-write lock, so only the
 * first one builds the login. A successful login registers its session controller with
 * WebSessionHelper.
 */
package valdator.roiwebui.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actions.LoginAction;
import valdator.webcomponents.common.WebSessionHelper;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Manages the login session.
 */

public class RoiWebUILogin {

	/**
	 * Set by the init methods once a session controller exists; cleared by disconnect and
	 * removeInstance.
	 */
	private boolean isConnected = false;
	private boolean newConnection = false;
	/**
	 * False when the network access settings require a key for login; checkSessionTimeOut treats
	 * that state as logged out.
	 */
	private boolean isLogedIn = false;
	/**
	 * Set on the instance returned to the request that created the lock for a transferred id.
	 */
	private boolean transferredSession = false;
	private String loginIdent = null;

	/**
	 * The backend connection; null until an init call assigns it.
	 */
	private SessionController sessionController = null;

	/**
	 * Drops the login from the session so the next getInstance builds or finds a new one. The
	 * controller itself is not disconnected.
	 */
	public void removeInstance(HttpServletRequest request) {
		HttpSession session = WebHelper.getSession(request);
		this.isConnected = false;
		this.sessionController = null;
		session.removeAttribute(RoiWebUILogin.class.getName());
	}

	public static RoiWebUILogin getInstance(HttpServletRequest request) throws Exception {
		return getInstance(request, "RoiWebUILogin");
	}

	/**
	 * Copies the userName and passWord request parameters into the session on every call,
	 * overwriting earlier values even with null. cred is stored only when present. The later
	 * fallback stages read these attributes.
	 */
	public static RoiWebUILogin getInstance(HttpServletRequest request, String moduleInfo) throws Exception {
		String cred = request.getParameter("cred");
		String user = request.getParameter("userName");
		String pass = request.getParameter("passWord");
		HttpSession session = WebHelper.getSession(request);
		session.setAttribute("userName", user);
		session.setAttribute("passWord", pass);
		if (cred != null) {
			session.setAttribute("cred", cred);
		}
		return getInstance(session, request, moduleInfo);
	}

	public static RoiWebUILogin getInstance(HttpSession session, HttpServletRequest request) throws Exception {
		return getInstance(session, request, "RoiWebUILogin");
	}

	/**
	 * One lock per transferred session id. An entry exists only while its first request is
	 * resolving the login, and the map is guarded by synchronizing on it.
	 */
	private static Map<String, ReentrantReadWriteLock> locks = new HashMap<>();

	public static RoiWebUILogin getInstance(HttpSession session, HttpServletRequest request, String moduleInfo) throws Exception {
		String key = null;
		if (request != null) {
			// The transferred id comes from the request parameter, else from the request attribute
			// of the same name.
			key = request.getParameter("transferedWsSessionId");
			if (key == null) {
				key= (String) request.getAttribute("transferedWsSessionId");
			}
		}
		if (key != null) {
			ReentrantReadWriteLock lock;
			// The thread that creates the lock takes its write lock before it releases the map
			// monitor. Other threads that find the entry therefore block on the read lock until
			// the creator finishes.
			synchronized (locks) {
				lock = locks.get(key);
				if (lock == null) {
					lock = new ReentrantReadWriteLock();
					locks.put(key, lock);
					lock.writeLock().lock();
				}
			}

			// Only the creating thread holds the write lock. It marks its result as transferred,
			// then removes the map entry before unlocking, so a later request creates a fresh
			// lock.
			if (lock.writeLock().isHeldByCurrentThread()) {
				try {
					RoiWebUILogin instance = getInstance(session, request, moduleInfo, key);
					instance.setTransferredSession(true);
					return instance;
				} finally {
					synchronized (locks) {
						locks.remove(key);
					}
					lock.writeLock().unlock();
				}
			} else {
				// Waiting threads run the same lookup once the creator releases the lock, and they
				// can reuse what it stored in the session or cache.
				lock.readLock().lock();
				try {
					return getInstance(session, request, moduleInfo, key);
				} finally {
					lock.readLock().unlock();
				}
			}
		} else {
			return getInstance(session, request, moduleInfo, key);
		}
	}
	
	/**
	 * Resolves the login in stages, and each stage runs only if the previous ones left login null.
	 */
	public static RoiWebUILogin getInstance(HttpSession session, HttpServletRequest request, String moduleInfo, String key) throws Exception {
		
		RoiWebUILogin login = (RoiWebUILogin) session.getAttribute(RoiWebUILogin.class.getName());
		try {
			// With a transferred id, the session's login is kept only if its controller still
			// answers isConnected(true) and is the same object that the id maps to. Otherwise it
			// is removed from the session.
			if (key != null) {
				if (login != null) {
					try {
						login.getSessionController().isConnected(true);
						login.setIsLogedIn(true);
					} catch (Exception e) {
						session.removeAttribute(RoiWebUILogin.class.getName());
						login = null;
					}
				}
				if (login != null) {
					SessionController transferredSessionController = SessionController.getWebServiceSessionController(key);
					if (login.getSessionController() != transferredSessionController) {
						session.removeAttribute(RoiWebUILogin.class.getName());
						login = null;
					}
				}
			}
	
			String ident = null;
			if (request != null) {
				ident = (String) request.getAttribute("loginIdent");
			}
	
			// The cache name depends on the request's loginIdent attribute, which defaults to
			// "isWebUI", so logins with different idents don't share entries.
			if (ident == null) {
				ident = "isWebUI";
			}
	
			GenericCache cache = GenericCache.getInstance("CustomRoiWebUiLogin_" + ident, Integer.MAX_VALUE, 30000, 600000);
	
			// A cached login is rechecked by calling its controller. If it still works, the HTTP
			// session is set up again and the login is put back into the session.
			if (login == null && request != null && key != null) {
				try {
					String wsSessionId = key;
					if (cache.contains(wsSessionId)) {
						login = (RoiWebUILogin) cache.get(wsSessionId);
						try {
							login.getSessionController().isConnected(true);
							login.setIsLogedIn(true);
						} catch (Exception e) {
							cache.remove(key);
							login = null;
						}
						if (login.getIsLogedIn() == false || login.isConnected() == false) {
							cache.remove(key);
							login = null;
						}
	
						if (login != null) {
							LoginAction loginAction = new LoginAction();
							loginAction.initSession(login.getSessionController(), login, request, null);
							loginAction.initHttpSession(request, true);
							login.setIsLogedIn(true);
							session.setAttribute(RoiWebUILogin.class.getName(), login);
						}
					}
				} catch (Exception e) {
					session.removeAttribute(RoiWebUILogin.class.getName());
					login = null;
				}
			}
	
			// Builds a login from the controller mapped to the transferred id and stores it in the
			// session. It is also cached under that id for later requests. Errors are printed, and
			// the credential stages follow.
			if (login == null) {
				try {
					String wsSessionId = key;
					if (wsSessionId != null) {
						login = getInstanceFromWebService(request, wsSessionId);
						if (login != null) {
							// init session
							LoginAction loginAction = new LoginAction();
							loginAction.initSession(login.getSessionController(), login, request, null);
							loginAction.initHttpSession(request, true);
							login.setIsLogedIn(true);
							if (key != null) {
								cache.put(key, login);
							}
							session.setAttribute(RoiWebUILogin.class.getName(), login);
						}
					}
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
				if (login == null) {
					// The encoded credential string is decoded together with the module info.
					// Unlike the user and password stage, this stage also runs LoginAction's
					// session setup.
					String cred = (String) session.getAttribute("cred");
					if (cred != null) {
						CredentialObject credential = SessionController.getCredentialFromString(cred, moduleInfo);
						login = new RoiWebUILogin();
						System.err.println("Have a user and a pass");
						login.init(credential, request);
						// A failed connection still returns this unconnected login and skips the
						// user and password stage; the login is just not stored in the session.
						if (login.isConnected()) {
							System.err.println("Is Connected put to Session");
							session.setAttribute(RoiWebUILogin.class.getName(), login);
							login.setNewConnection(true);
							LoginAction loginAction = new LoginAction();
							loginAction.initSession(login.getSessionController(), login, request, null);
							loginAction.initHttpSession(request, true);
						} else {
							System.err.println("Is NOT Connected");
						}
					}
				}
				// Last resort that always returns a new object. If the session holds no user and
				// password, or connecting raises RemoteException, the returned login has
				// isConnected false.
				if (login == null) {
					System.err.println("got no Instance, make new");
					login = new RoiWebUILogin();
					String user = (String) session.getAttribute("userName");
					String pass = (String) session.getAttribute("passWord");
					if (user != null && pass != null) {
						System.err.println("Have a user and a pass");
						login.init(user, pass, request, moduleInfo);
						if (login.isConnected()) {
							System.err.println("Is Connected put to Session");
							session.setAttribute(RoiWebUILogin.class.getName(), login);
							login.setNewConnection(true);
						} else {
							System.err.println("Is NOT Connected");
						}
					} else {
						System.err.println("got no user and a pass");
					}
				}
			}
			return login;
		} finally {
			if (login != null) {
				synchronized (session) {
					synchronized(login) {
						
					}
				}
			}
		}
	}

	/**
	 * Returns the session's existing login unchanged. Otherwise it wraps the controller mapped to
	 * the web-service id in a new login marked as a new connection, reconnecting the controller
	 * first when needed. The caller stores the result.
	 */
	public static RoiWebUILogin getInstanceFromWebService(HttpServletRequest request, String wsSessionId) throws Exception {
		HttpSession session = WebSessionHelper.getSession(request);
		RoiWebUILogin login = (RoiWebUILogin) session.getAttribute(RoiWebUILogin.class.getName());
		if (login == null) {
			System.err.println("got no Instance, make new");
			login = new RoiWebUILogin();
			SessionController sessionController = SessionController.getWebServiceSessionController(wsSessionId);
			if (sessionController != null) {
				sessionController.reconnectIfNeeded();
			}
			sessionController.getCredential().getUserName();
			sessionController.getCredential().getPassWord();
			login.init(request, sessionController);
			login.setNewConnection(true);
		}
		return login;
	}

	public static RoiWebUILogin getInstance(HttpServletRequest request, String user, String pass) throws Exception {
		return getInstance(request, user, pass, "RoiWebUILogin");
	}

	/**
	 * Reuses the session's login when one exists and ignores the given user and password in that
	 * case. A new login is stored in the session only when it connects.
	 */
	public static RoiWebUILogin getInstance(HttpServletRequest request, String user, String pass, String moduleInfo) throws Exception {
		RoiWebUILogin login = (RoiWebUILogin) WebHelper.getSession(request).getAttribute(RoiWebUILogin.class.getName());
		if (login == null) {
			login = new RoiWebUILogin();
			login.init(user, pass, request, moduleInfo);
			if (login.isConnected()) {
				System.err.println("Is Connected put to Session");
				WebHelper.getSession(request).setAttribute(RoiWebUILogin.class.getName(), login);
			} else {
				System.err.println("Is NOT Connected");
			}
		}
		return login;
	}

	public void processRequest(String user, String pass, HttpServletRequest request) throws Exception {
		this.init(user, pass, request, "RoiWebUILogin");
	}

	/**
	 * Wraps user, password and module info in a credential. A RemoteException from connecting is
	 * logged and leaves the login unconnected.
	 */
	public void init(String user, String pass, HttpServletRequest request, String moduleInfo) throws Exception {
		try {
			CredentialObject co = new CredentialObject();
			co.setUserName(user);
			co.setPassWord(pass);
			co.setModulInfo(moduleInfo);
			init(co, request);
		} catch (RemoteException rex) {
			System.err.println("Error at Login, not connected");
		}
	}

	public void init(CredentialObject co, HttpServletRequest request) throws Exception {
		try {

			if(request != null) {
				// The remote address and User-Agent are added only when a request is given.
				co.setIp(request.getRemoteAddr());
				co.setClientInfo(request.getHeader("User-Agent"));
			}

			sessionController = SessionController.connect(co);

			WebSessionHelper.setSessionController(request, sessionController);

			Hashtable naSettings = sessionController.getNetworkAccessSettings();
			// The login counts as logged in unless the settings contain UseKeyForLogin equal to
			// "true" in any case. A missing table, a missing key or a value of "false" all log in
			// directly.
			if (naSettings == null || !naSettings.containsKey("UseKeyForLogin") || ((String) naSettings.get("UseKeyForLogin")).equalsIgnoreCase("true") == false) {
				this.isLogedIn = true;
			} else { 
				this.isLogedIn = false;
			}
			this.isConnected = true;

		} catch (RemoteException rex) {
			System.err.println("Error at Login, not connected");
		}
	}
	
	
	/**
	 * Adopts an existing controller without connecting. isLogedIn is left unchanged, so callers
	 * must set it themselves.
	 */
	public void init(HttpServletRequest request, SessionController sessionController) throws Exception {
		this.sessionController = sessionController;
		WebSessionHelper.setSessionController(request, sessionController);
		isConnected = true;
	}

	public SessionController getSessionController() {
		return sessionController;
	}

	public boolean isConnected() {
		return this.isConnected;
	}

	/**
	 * The flag is cleared before the controller call, so it reads false even if disconnect throws.
	 */
	public void disconnect() throws Exception {
		this.isConnected = false;
		this.sessionController.disconnect();
	}

	/**
	 * Returns the showLogout forward when the login is not connected, not logged in, has no
	 * controller, or its controller's isConnected call throws. Returns null when the session is
	 * still usable.
	 */
	public ActionForward checkSessionTimeOut(ActionMapping mapping) {
		ActionForward actionForward = mapping.findForward("showLogout");
		System.err.println("checkSessionTimeOut");
		try {
			if (this.isConnected == false || this.isLogedIn == false || this.sessionController == null) {
				if (this.isConnected == false)
					System.err.println("checkSessionTimeOut: isConnected == false");
				if (this.isLogedIn == false)
					System.err.println("checkSessionTimeOut: isLogedIn == false");
				if (this.sessionController == null)
					System.err.println("checkSessionTimeOut: sessionController == null");
			} else {
				System.err.println("is Conntected and sc != null");
				this.sessionController.isConnected();
				System.err.println("OK, we are still connected");
				actionForward = null;
			}
		} catch (Exception e) {
			System.err.println("checkSessionTimeOut: sessionController.isConnected() failed");
		}
		return actionForward;
	}

	public boolean getNewConnection() {
		return this.newConnection;
	}

	public void setNewConnection(boolean newConnection) {
		this.newConnection = newConnection;
	}

	public boolean getIsLogedIn() {
		return isLogedIn;
	}

	public void setIsLogedIn(boolean isLogedIn) {
		this.isLogedIn = isLogedIn;
	}

	public String getLoginIdent() {
		return loginIdent;
	}

	public void setLoginIdent(String loginIdent) {
		this.loginIdent = loginIdent;
	}

	public boolean isTransferredSession() {
		return transferredSession;
	}

	public void setTransferredSession(boolean transferredSession) {
		this.transferredSession = transferredSession;
	}
}
