/*
 * Handles one local HTTP-style request per thread. `run` reads request lines from the socket up to
 * the blank line, and `parseRequest` turns the GET/POST line into a parameter table holding a
 * `globalAction`. `runClientProgram` then does one of two things. It forwards the request to the
 * local port listed for the user in the static `routingTable`, or it resolves the user's
 * `SessionCacheBean` from the static `sessCache`. Unless `needsNoConnection` matches the action,
 * it then loops under that bean's monitor to confirm, renew or interactively create a web-service
 * session. It finally dispatches to a web-service call or a plugin handler chosen by the action's
 * exact name or prefix. Both static tables are shared by every handler thread.
 */
package valdator.clientexecute.client.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedRequestBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedResponseBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.clientexecute.client.beans.ClientExecuteCommands;
import valdator.clientexecute.client.beans.ClientExecuteRequestBean;
import valdator.clientexecute.client.beans.ClientExecuteResponseBean;
import valdator.clientexecute.client.beans.SessionCacheBean;
import valdator.clientexecute.client.beans.SharesBean;
import valdator.clientexecute.client.beans.SmbDriveBean;
import valdator.clientexecute.client.plugins.report.ReportHandler;
import valdator.clientexecute.client.plugins.system.EAHandler;
import valdator.clientexecute.client.plugins.system.ObjectHandler;
import valdator.clientexecute.client.plugins.system.PDFHandler;
import valdator.clientexecute.client.plugins.system.SystemHandler;
import valdator.clientexecute.client.plugins.system.SystemHelper;
import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.WaitThread;
import valdator.ngos.dynawebservices.client.beans.administration.UserDataResponseBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 
 * Die Klasse ist fuer das eigentliche Verarbeiten des Request zustaendig.
 * Dabei werden die einzelnen Commands abgearbeitet und die Antwort in
 * einen Socket geschrieben.
 * 
 * Die Klasse erbt von Thread, damit jeder Request in einem eigenen Thread
 * laufen kann.
 *
 */
public class ClientExecuteProtocolHandler extends Thread {
	/**
	 * Connection accepted for this request. `run` reads it and passes it to `runClientProgram`,
	 * while `runLocal` passes null instead.
	 */
	private Socket socket = null;
	/**
	 * Copied into every request bean. The value "SERVICE" makes `needsNoConnection` true for every
	 * action, so such requests never enter the connection loop.
	 */
	private String logonUser = null;
	/**
	 * Process-wide map from lowercased user name to that user's `SessionCacheBean`, shared by all
	 * handler threads. `connectToNgFS` may add a second key for the same bean when the login name
	 * differs from the real user name.
	 */
	public static Hashtable sessCache = new Hashtable();
	/**
	 * User name to port string of the local server that owns that user's session. `registerSlave`
	 * fills it, and `runClientProgram` forwards every other action for a listed user through
	 * `performRouting`.
	 */
	public static Hashtable routingTable = new Hashtable();
	/**
	 * Taken from the login dialog's user name and used for any later request that has no
	 * `userName` or the literal text "null".
	 */
	private static String defaultUserName = null;
	private ClientExecuteUtils clientExecuteUtils = null;
	/**
	 * `reRegisterSlave` only sends when this differs from `localPort`. It then tells the server on
	 * `localPort` to route the user to `myLocalPort`.
	 */
	private int myLocalPort = 0;
	/**
	 * Port reported by `refreshPort` to the web server and written to `client.port`.
	 */
	private int localPort = 0;
	/**
	 * Preferred drive for the login dialog. When null, the drive saved in the session config is
	 * used instead.
	 */
	private String globalDrive = null;

	public ClientExecuteProtocolHandler(Socket socket, String logonUser, int myLocalPort, int localPort, String drive) {
		this.socket = socket;
		this.logonUser = logonUser;
		this.myLocalPort = myLocalPort;
		this.localPort = localPort;
		clientExecuteUtils = new ClientExecuteUtils();
		globalDrive = drive;
	}

	/**
	 * Reads header lines until the first empty line or end of stream. Only lines starting with GET
	 * or POST are parsed, so a request body is never read. The reader is not closed here because
	 * the handlers receive it and may still write back or close through it.
	 */
	public void run() {
		try {
			// Reader auf den InputStream des Sockets erstellen
			// verwendet wird ein BufferedReader, ist also ein
			// blockierender reader
			BufferedReader bStream =
				new BufferedReader(
					new InputStreamReader(socket.getInputStream(), "UTF-8"));

			// Parsen des Requests
			String line = null;
			Hashtable parameters = new Hashtable();
			while ((line = bStream.readLine()) != null) {
				if (line.startsWith("GET") || line.startsWith("POST")) {
					// Erste Zeile mit dem Kommando...
					parseRequest(line, parameters);
				}
				if (line.length() == 0)
					break; // nach dem zweiten CRLF, muessen keine Daten mehr
							// geparst werden
			}
			ClientExecuteLog.log("Parse of line ended");

			runClientProgram(parameters, socket, bStream);
			

		} catch (Throwable e) {
			// Any failure, including Errors thrown by the handlers or the connection loop, ends
			// the request with only a log entry. Nothing is written back from here.
			ClientExecuteLog.printException(e);
		}
	}
	
	/**
	 * Runs one request line in-process with no socket or reader. `parseRequest` strips the method
	 * and protocol only when the line contains " HTTP/", so a bare line such as "execute?p=a||1"
	 * is taken whole and gives action "execute".
	 */
	public void runLocal(String paramLine) {
		try {
			Hashtable parameters = new Hashtable();
			parseRequest(paramLine, parameters);
			runClientProgram(parameters, null, null);
		} catch (Throwable e) {
			ClientExecuteLog.printException(e);
		}
		
	}

	/**
	 * Strips the control keys (`url`, `redirectUrl`, `sessionId`, `wsSessionId`, `globalAction`)
	 * so only business parameters reach the request bean. The clone `orgParameters` keeps them all
	 * for routing and for the handlers. Then it routes, makes sure a session exists and dispatches
	 * by action name.
	 */
	private void runClientProgram(Hashtable parameters, Socket socket, BufferedReader bStream) throws Throwable {
		// Starttimer um laufzeit zu pruefen...
		long startTime = System.currentTimeMillis();
		
		// `Hashtable.clone` is shallow, so `String[]` values are the same array objects in both
		// tables.
		Hashtable orgParameters = (Hashtable)parameters.clone();

		// Url aus Parameter auslesen und dann den Parameter loeschen
		String url = (String) parameters.get("url");
		String wsSessionId = (String)parameters.get("wsSessionId");
		// The text "null" sent by a page counts as no session id.
		if (wsSessionId!=null && wsSessionId.equalsIgnoreCase("null")) wsSessionId = null;
		String redirectUrl = (String) parameters.get("redirectUrl");
		parameters.remove("url");
		parameters.remove("redirectUrl");
		parameters.remove("sessionId");
		parameters.remove("wsSessionId");

		// Zuerst die Action bestimmen
		String globalAction = (String) parameters.get("globalAction");
		ClientExecuteLog.log("globalAction: " + globalAction);

		parameters.remove("globalAction");

		// Requestbean erzeugen
		ClientExecuteRequestBean requestBean = new ClientExecuteRequestBean();

		requestBean.setLogonUser(logonUser);

		// Schauen was noch fuer Parameter verbleiben
		Enumeration pEnum = parameters.keys();
		// Both arrays have one slot per remaining key and are filled in the same enumeration
		// order, so index i of each belongs together. Array parameters from name[] keys are not
		// carried over: p=ids[]||1&p=ids[]||2 gives the name "ids" with value "".
		String[] paramNameArray = new String[parameters.size()];
		String[] paramValueArray = new String[parameters.size()];
		int c = 0;
		ClientExecuteLog.log("Time 3.1: " + (System.currentTimeMillis() - startTime));

		while (pEnum.hasMoreElements()) {
			String name = (String) pEnum.nextElement();
			String value = null;
			if (parameters.get(name) instanceof String) {
				value = (String) parameters.get(name);
			} else
				value = "";
			paramNameArray[c] = name;
			paramValueArray[c] = value;
			c++;
		}
		
		String uName = (String)orgParameters.get("userName");
		// A missing user name or the literal "null" falls back to the last user name entered in
		// the login dialog, which may itself still be null.
		if (uName==null || uName.equals("null")) uName = defaultUserName;
		// Vorerst braucht jeder Request eine Sticky-Session mit einem ClientExecuteServer
		// Daher schauen wir ob in der Routingtabelle ein Eintrag gefunden wird
		// Wenn ja, dann werden die Request durch den Client-Execution-Proxy
		// an den angegebenen ClientExecuteServer
		
		if (uName != null && routingTable.containsKey(uName) && !globalAction.equals("registerSlave")) {
			performRouting(uName, globalAction, socket, bStream, orgParameters); 
		} else {
			
			
			// Session-Cache auslesen
			SessionCacheBean scb = getSessionCache(uName);
			
			// Default to false, only true will be allowed!!!!
			scb.setWaitForDrive(false);
			
			try {
				// `Boolean.valueOf` on a missing parameter gives false, so only "true" in any
				// letter case turns waiting on.
				scb.setWaitForDrive(Boolean.valueOf((String)orgParameters.get("waitForDrive")));
			} catch (Exception e) {}
			
			boolean fromClient = false;
			try {
				// Same rule: only "true" marks the request as coming from the client, and only
				// then can the login dialog be shown below.
				fromClient = Boolean.valueOf((String)orgParameters.get("fromClient"));
			} catch (Exception e) {}
	
			
			String[] macAddresses = null;
			// MAC addresses are computed once per session bean and reused for later requests of
			// the same user.
			if (scb.getMacAddresses()==null) {
				MacAddressTools mat = new MacAddressTools();
				macAddresses = mat.getMacAddresses();
				scb.setMacAddresses(macAddresses);
			} else {
				macAddresses = scb.getMacAddresses();
			}
			
			// Mac Adressen in RequestBean uebertragen
			requestBean.setMacAddresses(macAddresses);
	
			// Parameter in Requestbean uebertragen
			requestBean.setParameterNames(paramNameArray);
			requestBean.setParameterValues(paramValueArray);
	
			// Starts false on every request. The loop below ends only by setting it true or by a
			// break that answers the request with an error.
			boolean connected = false; // enabled is beim start jeweils false
	
			if (!needsNoConnection(globalAction)) {
				while (!connected) {
	
					// Hier darf nur geprueft werden, wenn die Session-Cache nicht geupdated wird
					synchronized (scb) {
								ClientExecuteLog.log("get SessionCache with uname: " + uName);
								// SessionCache-Bean ist nur dann korrekt, wenn Username und
								// Passwort gesetzt sind
								ClientExecuteLog.log("scb: "+scb);
								if (scb!=null) ClientExecuteLog.log("scb: "+scb.hashCode());
								// The bean counts as set up when it has a user name plus either a
								// password (plain login) or an SMB drive (drive-based session).
								if (scb != null
									&& scb.getUserName() != null
									&& (scb.getPassWord() != null || scb.getSmbDrive()!=null)) // Entweder normale Verbindung oder ueber einen Drive
									{
	
									ClientExecuteLog.log("==========================================");
									ClientExecuteLog.log("Check connection");
	
									// Jetzt mal schauen ob wir uns ueber isConnected
									// connecten koennen
	
									// bei jedem schritt wird Zeit neu gestartet
									long actTime = System.currentTimeMillis();
	
									// Nur alle 60 Sekunden wird eine Aktivitaetmeldung an NgFS
									// eingesendet
									if (actTime - scb.getLastCheckConnectionTime()
										> 60000) {
	
										// Es wird versucht ob mit dem User noch verbunden ist
										ClientExecuteLog.log("Check for isConnected");
	
										// Aufruf machen um zu sehen ob verbunden ist
										// Url ist bei einer korrekten Session in der
										// Hashtable
										// enthalten
	
	
										DynaWebservicesCall call =
											new DynaWebservicesCall(
												scb.getServer()
													+ "/dynawebservices/call");
	
										// Antwort initialisieren, bei einem Exception
										// beim call bleibt sie  null
										IsConnectedResponseBean iscRB = null;
	
										// Call ausfuehren
										try {
											// Uses the session id already cached in the bean, not
											// the one sent with this request.
											iscRB =
												call.isConnected(
													scb.getWsSessionId(),
													new IsConnectedRequestBean());
	
											StringBuffer logError = call.getLogError();
											if (logError != null) {
												ClientExecuteLog.log("Error in isConnected: ");
												ClientExecuteLog.log(logError.toString());
												ClientExecuteLog.log(call.getLogMessage().toString());
											}
										} catch (Throwable e) {
											scb.setBrowserInitialized(false);
											// A failed call marks the browser as uninitialised and
											// ends the whole request through the catch in
											// `run`/`runLocal`, so no answer is written.
											throw e;
										}
	
										// SessionId nicht mehr gueltig
										if (iscRB != null
											&& !iscRB.getIsConnected()) {
											ClientExecuteLog.log(
												"No More connected, so reconnect...");
											
											scb.setBrowserInitialized(false);					
											
											ClientExecuteLog.log("Reconnecting....");
											// Logs in again with the stored credentials or drive
											// and stores the new wsSessionId on the bean.
											connectToNgFS(scb);
											connected = true;
	
										} else {
											ClientExecuteLog.log("Still connected");
											refreshPort(scb, localPort);
										}
	
										// lastCheckTime wird auf die aktuelle Zeit gesetzt
										scb.setLastCheckConnectionTime(actTime);
										
										SystemHelper sysHelper = new SystemHelper(scb);
										sysHelper.keepBrowserAlive();
									}
	
									// Immer wenn man ein WsSessionId hat ist man
									// normalerweise auch connected
									if (scb.getWsSessionId() != null) {
										ClientExecuteLog.log("We are Connected");
										connected = true;
									}
	
									ClientExecuteLog.log(
										"Time 4: "
											+ (System.currentTimeMillis() - startTime));
	
								} else {
	
									// The bean is not set up, but the page passed a session id, so
									// that id is adopted without a login. Example: url
									// "srv:8080/dynawebservices/call" stores server "srv:8080".
									if (wsSessionId != null) {
										ClientExecuteLog.log("There is only a sessionId");
	
										scb.setUserName(uName);
										scb.setServer(
											url.substring(0, url.indexOf("/")));
										scb.setWsSessionId(
											wsSessionId);
										scb.setLastCheckConnectionTime(
											new Date().getTime());
										scb.setIsConnected(true);
	
										connected = true;
									}
	
								}
	
								if (url != null) {
									url = url.substring(0, url.indexOf("/dynawebservices"));
									scb.setServer(url);
								}
	
								ClientExecuteLog.log("============================================");
	
								// Wenn die Initialisierung gescheitert ist, dann wird neu verbunden
								if (!connected) {
									// "execute" may not start a login, so the user only sees a
									// message, the caller gets status=error, and the loop is left
									// with connected still false, which skips dispatch.
									if (!isAllowedToConnect(globalAction)) {
										// Nun schauen ob die funktion ueberhaupt
										// aufgerufen werden
										// darf wird nicht connected
										PostLoginMessage plm = new PostLoginMessage(null, "Der Benutzer \"" + uName + "\" ist am Windows-Client nicht " +
												"angemeldet, Sie können daher diese Funktion nicht aufrufen.");
										plm.setBounds(plm.getX(), plm.getY(), 600, plm.getHeight());
										plm.show();
										
										// Polls every 500 until the message window is closed,
										// holding the bean's monitor the whole time.
										WaitThread wt = new WaitThread(500);
										while (!plm.isClosed()) wt.doWait();
										
										parameters = new Hashtable();
										parameters.put("status", "error");
										clientExecuteUtils.writeParametersBack(parameters, socket, bStream);
										break;
									} else {
										// Logindialog anzeigen
										ClientExecuteLog.log("NOT connected, bring up Dialog");
										// Interactive or automatic login through an SMB drive,
										// with the login dialog as the fallback.
										PostLogin pl = new PostLogin();
										if (uName != null) {
											ClientExecuteLog.log("settings username...");
											pl.setUserName(uName);
										}
										String serv = null;
										
										// Drive preference order: the drive given to the
										// constructor, then the drive saved in this user's config.
										String savedDrive = globalDrive;
										if (scb!=null && scb.getConfig()!=null) {
											serv = (String)scb.getConfig().getParameter("server");
											if (serv!=null) {
												pl.setServer(serv);
											}
											if (savedDrive==null) {
												savedDrive = (String)scb.getConfig().getParameter("drive");
											}
										}
										// Returns this user's drives, one per session id, each
										// marked with whether its server answered and whether it
										// matched the preferred drive.
										ArrayList drives = loadAndCheckDrives(scb, uName, savedDrive, serv);
										
										SmbDriveBean selectedDrive = null;
										pl.initForDrive(drives);
	
										// Ist auch nur ein Besucher angemeldet und ist
										// dieser automatisch zu verbinden, dann
										// geschieht dies automatisch
										int lenD = drives.size();
										
										// Exactly one drive plus no manual-connect request means
										// that drive is used without asking. Example: one drive
										// and `isManuConn()` false gives `doAuto` true.
										boolean doAuto = (lenD == 1 && !scb.isManuConn());
										boolean waitForDrive = scb.isWaitForDrive();
										
										
										System.err.println("waitForDrive_1: "+waitForDrive+", lenD: "+lenD);
										
										// With several drives the user must choose, so waiting
										// silently for a drive is switched off.
										if (lenD>1) {
											waitForDrive=false;
										}
	
	
										// Picks the first drive that is marked auto-connect, or
										// the only drive when `doAuto` holds. The loop stops at
										// that first match even if its server check failed, in
										// which case no drive is selected. With manual connect
										// requested, nothing is picked.
										for (int d = 0; d < lenD; d++) {
											SmbDriveBean sdbTmp = (SmbDriveBean) drives.get(d);
											
											// nur wenn es kein manuConn ist, kann das Drive nun zum verbinden herangezogen werden
											if (!scb.isManuConn()) {
	
												if (sdbTmp.isAutoConnect()
														// lenD bedeutet soviel wie nur ein Drive ist ueberhaupt vorhanden in der HKCU/Smb!!! 
														|| doAuto) {
													
													
													selectedDrive = sdbTmp;
													if (selectedDrive.isBadWSAddress()) selectedDrive = null;
													break;
												}
	
											}
	
										}
										
										
										// Wenn schon ein Drive ausgewaehlt wurde
										if (selectedDrive != null) {
											// A drive without its own server falls back to the
											// server saved in the config.
											String givenServer = selectedDrive.getServer();
											if (givenServer == null) {
												givenServer = (String) scb.getConfig().getParameter("server");
											}
											// Kann nur on sein wenn auch nur ein Benutzer da ist, dieser aber nicht automatisch verbunden ist
											boolean conn = pl.initWithSelectedDrive(selectedDrive, givenServer);
											// If the dialog cannot connect with the chosen drive,
											// the drives are reloaded without the saved-drive
											// match and offered in the dialog again.
											if (!conn) {
												selectedDrive = null;
												drives.clear();
												drives = loadAndCheckDrives(scb, uName, null, serv);
												pl.initForDrive(drives);
											}
										}
										
	
										// es ist ein manuConn, deshalb trotzdem
										// anzeigen, selectedDrive ist auf null gesetzt
	
										  if (selectedDrive == null && waitForDrive==false && doAuto==false && fromClient) {
	
												//Wichtig, dass bei jeder Verbindung
												scb.setAutoConnected(false);
	
												pl.show(); // Eine Aufforderung immer gleich anzeigen, wenn
	
												waitForDrive = false;
												
												// at this place we must wait until the logindialog is closed
												while (!pl.isClosed()) sleep (100);
	
											} else if (waitForDrive && selectedDrive==null) {
												// Das bedeutet, dass beim Sync kein neuer PF normalerweise angezeigt werden soll 
												// aber das Drive ist nicht gefourden worden, deshalb muss am Ende dieses ifs eine Nachricht zurueckggeben werden
												scb.setPassWord(null);
												scb.setUserName(null);
												scb.setServer(null);
												scb.setIsConnected(false);
												
												scb.setWaitForDrive(waitForDrive);
												
											}
	
										// Wird kein weiterer Versuch zum
										// erneuten verbinden gemacht
										System.err.println("waitForDrive: "+waitForDrive+", selD: "+selectedDrive);
										
										
	
										// A cancelled dialog, or a silent wait with no drive,
										// answers status=error with userAborted and waitForDrive,
										// forgets the credentials and leaves the loop, so nothing
										// is dispatched.
										if (pl.isAborted() || (waitForDrive && selectedDrive==null)) {
											Hashtable retParams = new Hashtable();
											retParams.put("status", "error");
											retParams.put("userAborted", "true");
											retParams.put("waitForDrive", ""+waitForDrive);
											clientExecuteUtils.writeParametersBack(
												retParams,
												socket,
												bStream);
	
											if (scb != null) {
												scb.setPassWord(null);
												scb.setUserName(null);
												scb.setServer(null);						
												scb.setIsConnected(false);
											}
	
											break;
										}
										// A successful connection clears a pending manual-connect
										// request.
										scb.setManuConn(false);
	
										connected = true;
	
										// Username wird auf einen Default Username
										// gesetzt
										defaultUserName = pl.getUserName();
										if (uName == null) {
											uName = defaultUserName;
										}
										scb = getSessionCache(uName);
	
	
										// Werte fuer Server und Drive setzen
	
										serv = pl.getServer();
	
										// Server and drive are saved in the config so the next
										// dialog is prefilled with them.
										scb.getConfig().setParameter(
												"server",
											serv);
	
										if (scb.getSmbDrive() != null) {
	
											String drive = scb.getSmbDrive().getDrive();
	
											scb.getConfig().setParameter(
												"drive",
												drive);
										}
	
										// Builds the drive-letter map that `execute` sends to the
										// server with each call.
										initShares(scb, macAddresses, drives, selectedDrive);
	
										// Hat alles geklappt dann wird gleich mitgebracht, dass
										// isConnected true ist, sonst besteht die Gefahr, dass
										// das Login mehrmals
										// hintereinander aufgerufen wird
										scb.setIsConnected(true);
										
										System.err.println("Settings isConnected to: " + scb.hashCode() + ", " + uName);
	
										// Auf Updates pruefen
										performUpdate(scb);
										
										// Registers the port held in
										// `ClientExecuteServer.localPort`, not this handler's
										// `localPort` field.
										registerPort(scb, ClientExecuteServer.localPort);
									}
									
								}	// Ende von if(!connected)
							}	// Ende von Synchronized
					} // Ende von while(not connected)
	
			}
	
			ClientExecuteLog.log(
				"Time 2: " + (System.currentTimeMillis() - startTime));
	
			//Nun rufen wir die Funktion am Server auf, die im RequestBean drin steht
			if (connected || needsNoConnection(globalAction)) {
	
				// getUniqueId
				if (globalAction.equals("getUniqueId")) {
					// Uses the session id and url sent with this request rather than the cached
					// session.
					getUniqueId(wsSessionId, url, requestBean, redirectUrl, socket, bStream);
	
				} else if (globalAction.equals("openFolder")) {
					openFolder(scb, requestBean, redirectUrl, socket, bStream, orgParameters);
				} else if (globalAction.equals("singleSignOn")) {
					singleSignOn(url, requestBean, redirectUrl, socket, bStream, orgParameters);
					// storeSessionId
				} else if (globalAction.equals("storeSessionId")) {
					storeSessionId(
						url,
						requestBean,
						redirectUrl,
						socket,
						bStream,
						orgParameters);
				} else if (globalAction.equals("postLogin")) {
					postLogin(url, requestBean, redirectUrl, socket, bStream, orgParameters);
	            } else if (globalAction.equals("callClient")) {  // New stuff, for direct calling of the client
	    			callClient(requestBean, socket, bStream, orgParameters);
				} else if (globalAction.equals("execute")) {
					execute(scb, requestBean, redirectUrl, socket, bStream, orgParameters);
				} else  if (globalAction.equals("registerSlave")) {
					registerSlave(
							socket,
							bStream, orgParameters);
				} else if (globalAction.equals("getSessionId")) {
					// The handler answers "-1" when the bean has no session id.
					getSessionId(scb.getWsSessionId(), socket, bStream);
				} else if (globalAction.equals("getServerUrl")) {
					getServerUrl(scb, socket, bStream);
				} else if (globalAction.equals("getSSOPortalUrl")) {
					String ssoPortalUrl = clientExecuteUtils.getSSOPortalUrl(scb);
					Hashtable retParams = new Hashtable();
					retParams.put("ssoPortalUrl", ssoPortalUrl);
					clientExecuteUtils.writeParametersBack(
							retParams,
							socket,
							bStream);
				} else if (globalAction.startsWith("ea:")) {
					EAHandler eaHandler = new EAHandler(scb);
					eaHandler.handleCommand(globalAction, socket, bStream, clientExecuteUtils);
				} else if (globalAction.startsWith("report:")) {
					ReportHandler reportHandler = new ReportHandler(scb);
					reportHandler.handleCommand(globalAction, socket, bStream, orgParameters, clientExecuteUtils);
				} else if (globalAction.startsWith("pdf:")) {
					PDFHandler pdfHandler = new PDFHandler(scb);
					pdfHandler.handleCommand(globalAction, socket, redirectUrl, orgParameters, clientExecuteUtils);
				} else if (globalAction.startsWith("object:")) {
					ObjectHandler objectHandler = new ObjectHandler(scb);
					objectHandler.handleCommand(globalAction, socket, bStream, clientExecuteUtils, orgParameters, redirectUrl);
				} else if (globalAction.startsWith("system:")) {
					
					ClientExecuteLog.log("scb(2): "+scb.hashCode()+", "+uName);

					SystemHandler systemHandler = new SystemHandler(scb);
					systemHandler.handleCommand(globalAction, socket, bStream, clientExecuteUtils, orgParameters);
				} else if (globalAction.startsWith("doNothing")) {
					Hashtable retParams = new Hashtable();
					retParams.put("isConnected", ""+connected);
					retParams.put("error", "no");
					retParams.put("waitForDrive", ""+scb.isWaitForDrive());
					clientExecuteUtils.writeParametersBack(
						retParams,
						socket,
						bStream);
				}
			}
		}		

		// Runs for every request, including routed and aborted ones.
		ClientExecuteLog.log("Time whole: "
				+ (System.currentTimeMillis() - startTime));	
	}

	/**
	 * Loads the SMB drive entries for this user, keeps those whose user name matches
	 * case-insensitively, and probes each drive's server. At most one drive is returned per
	 * session id, the first one seen. A drive whose letter equals `savedDrive` may have its server
	 * replaced by `serv`, and the first such working drive becomes auto-connect and marks the
	 * session as auto-connected. An exception stops the scan, and the drives collected so far are
	 * returned.
	 */
	private ArrayList loadAndCheckDrives(SessionCacheBean sessCB, String userName, String savedDrive,
			String serv) {
		
		boolean oneIsAutoConnected = false;
		
		ArrayList resultDrives = new ArrayList();
		try {
			SmbHelper smbHelper = new SmbHelper();
	
			smbHelper.loadSmbInfo(userName);
	
			ArrayList driveBeans = smbHelper.getDriveBeans();
			
			Hashtable usedSession = new Hashtable();
			
			// Reset on every scan, so the flag reflects only the drives checked now.
			sessCB.setAutoConnected(false);
			
			ClientExecuteLog.log("loadAndCheckDrives: "+userName);
			if (driveBeans!=null) {
				
				int len = driveBeans.size();
				ClientExecuteLog.log("loadAndCheckDrives: amount: "+len);
				for (int i=0;i<len;i++) {
					SmbDriveBean sdb = (SmbDriveBean)driveBeans.get(i);
					ClientExecuteLog.log("loadAndCheckDrives: check user: "+sdb.getUserName()+"=="+userName+": "+(sdb.getUserName().equalsIgnoreCase(userName)));
					// A null user name matches no drive, so the result is then empty.
					if (userName!=null && sdb.getUserName().equalsIgnoreCase(userName)) {
						ClientExecuteLog.log("loadAndCheckDrives: user is ok");
	
						sdb.setBadWSAddress(!checkServer(sdb));
						
						ClientExecuteLog.log("SavedDrive: "+savedDrive);
						
						if (savedDrive!=null) {
							ClientExecuteLog.log("sdb.getDrive: "+sdb.getDrive());
							if (sdb.getDrive().equalsIgnoreCase(savedDrive)) {
								ClientExecuteLog.log("found: "+sdb.isBadWSAddress()+", "+serv+", "+"sdb.server: "+sdb.getServer());
								if (sdb.isBadWSAddress() && serv!=null) {
									// When the drive's own server fails and a configured server
									// exists, that server is tried. Example: the drive's server
									// does not answer but the config server does, so the drive
									// keeps the config server and counts as good. If both fail,
									// the original server is restored.
									String orgServ = sdb.getServer();
									sdb.setServer(serv);
									if (!checkServer(sdb)) {
										sdb.setServer(orgServ);
									} else {
										sdb.setBadWSAddress(false);
									}
								}
								
								// Only the first working drive with the saved letter is made
								// auto-connect, even if several entries share that letter.
								if (!sdb.isBadWSAddress() && oneIsAutoConnected==false) {
									sessCB.setAutoConnected(true);
									sdb.setAutoConnect(true);
									oneIsAutoConnected = true;
								}
								
							}
							
						}
						
						// Drive letters that share one session id appear once in the list, as the
						// first entry seen.
						if (!usedSession.containsKey(sdb.getWsSessionId())) {
							usedSession.put(sdb.getWsSessionId(), "");
							resultDrives.add(sdb);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return resultDrives;
	}
	
	/**
	 * Returns every drive entry loaded for this user whose session id equals `sessId`, so all
	 * drive letters mapped over the current session are found. An exception ends the scan with the
	 * entries found so far.
	 */
	private ArrayList loadAllSameDrive(String sessId,
			String userName) {
		
		ArrayList resultDrives = new ArrayList();
		try {
			SmbHelper smbHelper = new SmbHelper();
	
			smbHelper.loadSmbInfo(userName);
	
			ArrayList driveBeans = smbHelper.getDriveBeans();
			if (driveBeans!=null) {
				int len = driveBeans.size();
				for (int i=0;i<len;i++) {
					SmbDriveBean sdb = (SmbDriveBean)driveBeans.get(i);
					if (sdb.getWsSessionId().equals(sessId)) {
						resultDrives.add(sdb);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return resultDrives;
	}
	
	

	/**
	 * Returns true only when `isConnected` (timeout set to 10000) returns without throwing and the
	 * call logged no error. The connected flag in the answer is not consulted, so an expired
	 * session on a reachable server still passes.
	 */
	private boolean checkServer(SmbDriveBean sdb) {
		boolean isValid = true;
		try {
			DynaWebservicesCall call =
				new DynaWebservicesCall(
					sdb.getServer()
						+ "/dynawebservices/call");
		
			// Antwort initialisieren, bei einem Exception
			// beim call bleibt sie  null
			IsConnectedResponseBean iscRB = null;
		
			// Call ausfuehren
			try {
				
				call.setTimeout(10000);
				iscRB =
					call.isConnected(
						sdb.getWsSessionId(),
						new IsConnectedRequestBean());
		
				StringBuffer logError = call.getLogError();
				if (logError != null) {
					
					isValid = false;
				} else {
					
					isValid = true;
				}
			} catch (Throwable e) {
				isValid = false;
			}
		
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
		
	}

	/**
	 * Builds `sharesHash`, keyed by lowercased mount target. First it adds the shares that the
	 * metadata store lists for each MAC address, with their MountTo and StartPath properties. Then
	 * every drive letter of the current session replaces any entry with the same letter. Any store
	 * share whose start path lies inside that drive's start folder but is mounted elsewhere is
	 * removed. The map is stored on the bean even when a step fails.
	 */
	private void initShares(SessionCacheBean scb, String[] macAddresses, ArrayList drives,
			SmbDriveBean selectedDrive) {
		Hashtable sharesHash = new Hashtable();
		try {
			// Hole per MAC-Address die Drive
			// Locations:
			MetaDb metaDb = clientExecuteUtils.getMetaDbInstance(scb);

			ArrayList tmpList = new ArrayList();

			if (macAddresses != null) {
				int len = macAddresses.length;
				ClientExecuteLog.log("macAddresses.length: " + len);
				for (int m = 0; m < len; m++) {
					ClientExecuteLog.log("Drive location for: " + macAddresses[m] + ":");
					String[] shares = metaDb.getAllDriveLocations(macAddresses[m], true);
					if (shares != null) {
						int lenS = shares.length;
						for (int s = 0; s < lenS; s++) {
							ClientExecuteLog.log("  Shares: " + shares[s]);

							// Each share is expected to have both properties. A missing MountTo
							// fails on `toLowerCase` below and ends the collection.
							String mountTo = metaDb.getSimplePropertyValue(shares[s] + "/MountTo")[0];
							String startPath = metaDb.getSimplePropertyValue(shares[s] + "/StartPath")[0];
							
							SharesBean sharesBean = new SharesBean();
							
							sharesBean.setKey(shares[s]);
							sharesBean.setMountTo(mountTo);
							sharesBean.setStartPath(startPath);
							ClientExecuteLog.log("putting: " + mountTo.toLowerCase());
							sharesHash.put(mountTo.toLowerCase(), sharesBean);
							
							tmpList.add(sharesBean);
							
						}
					}
				}
			}
		
			// The passed list is replaced by a fresh load of all drives sharing the session's id.
			drives = loadAllSameDrive(scb.getWsSessionId(), scb.getUserName());
			if (drives != null) {
				int len = drives.size();
				for (int i=0;i<len;i++) {
					SmbDriveBean sdb = (SmbDriveBean)drives.get(i);
					SharesBean sharesBean = new SharesBean();
					
					sharesBean.setKey(sdb.getDrive());
					
					String drive = sdb.getDrive();
					sharesBean.setMountTo(drive);
					sharesBean.setStartPath(sdb.getStartFolder());
					drive = drive.toLowerCase();
					if (sharesHash.containsKey(drive)) {
						sharesHash.remove(drive);
					}
					sharesHash.put(drive, sharesBean);
					// Alle die nun drin sind sind Ueberschneidungen mit dem jeweils verwendeten Drive
					int len1 = tmpList.size();
					for (int l=0;l<len1;l++) {
						SharesBean tmpS = (SharesBean)tmpList.get(l);
						// The "/" appended to both sides limits the match to whole folder names.
						// Example: drive start folder "/a" removes a share with start path "/a/b"
						// ("/a/b/" starts with "/a/"), but keeps "/ab" ("/ab/" does not).
						if ((tmpS.getStartPath()+"/").toLowerCase().startsWith(
								(sdb.getStartFolder()+"/").toLowerCase())
							&& !drive.equalsIgnoreCase(tmpS.getMountTo())			
							) {
							
							sharesHash.remove(tmpS.getMountTo().toLowerCase());
						}
					}
					
					
				}
			}
		} catch (Throwable t) {
			// A failure keeps whatever entries were collected before it.
			ClientExecuteLog.printException(t);
		}
		scb.setSharesHash(sharesHash);
	}

	/**
	* Aufrufe, die schon einmal vom ClientExecuteServer zu diesem User geroutet wurden, sind immer
	* an den Ursprungs-Server zu senden, deshalb gibt's eine Routing Table, in der pro UserName
	* ein Port definiert ist.
	 */
	private void performRouting(String uName, String globalAction, Socket socket, BufferedReader bStream, Hashtable orgParameters) throws Exception {
		// Rebuilds the request as a GET line in the p=name||value form that `parseRequest` reads,
		// with arrays sent as one name[] pair per element. It sends the line to localhost on the
		// routed port, reads the whole answer until the other server closes, and copies it
		// unchanged to the original caller. Any failure answers status=error instead.
		try {
			// routingTable queryen
			String port = (String)routingTable.get(uName);
			
			String sign = "?";
			
			Enumeration enumer = orgParameters.keys();
			String params = "";
			while (enumer.hasMoreElements()) {
				String name = (String)enumer.nextElement();
				
				if (orgParameters.get(name) instanceof String) {
					String value = (String)orgParameters.get(name);
					// Once to decode and once to encode again to assure that
					// parameters with ampersand can be read correctly from the other side...
					// Encoding is also done only once inside the subconnection, so we can not go without
					// double encoding
					value = URLEncoder.encode(value);
					// Values are encoded twice because the receiver decodes the whole line once
					// before splitting on "&" and then decodes each value again. Example: "a&b" is
					// sent as "a%2526b", becomes "a%26b" after the line decode, and "a&b" after
					// the value decode.
					value = URLEncoder.encode(value);
					params += sign+"p="+name+"||"+value;
				} else {
					String[] value = (String[])orgParameters.get(name);
					int len = value.length;
					for (int i=0;i<len;i++) {
						value[i] = URLEncoder.encode(value[i]);
						value[i] = URLEncoder.encode(value[i]);
						params += sign+"p="+name+"[]||"+value[i];
					}
				}
				// Only the first pair is preceded by "?"; every later pair gets "&".
				sign = "&";
			}
			
			String s = "";
			s += "GET /" + globalAction + params + " HTTP/1.1\r\n";
			s += "Host: localhost\r\n";
			s += "\r\n";
			
			Socket sock = new Socket("localhost", Integer.parseInt(port));
			sock.setSoTimeout(1000);  // Just wait at most a second, proably it is dead
			OutputStream os = sock.getOutputStream();
						
			sock.setSoTimeout(0);  // Wartet beliebig lang
			
			os.write(s.getBytes());
			os.flush();
			InputStream is = sock.getInputStream();
			// Den Response-String auslesen
			StringUtils stringUtils = new StringUtils();	
			// Reads until the routed server closes its side, with no read timeout because of the
			// reset above.
			String respString = stringUtils.streamToString(is);
			
			try { is.close(); os.close(); } catch (Exception e) {}
			try { sock.close(); } catch (Exception e) {}
			
			// Response an den Original Sender schicken
			OutputStream osC = socket.getOutputStream();
			// Copies the routed answer, status line and headers included, to the original caller
			// and closes that stream.
			osC.write(respString.getBytes());
			osC.close();
		} catch (Exception e) {
			ClientExecuteLog.printException(e);
			Hashtable parameters = new Hashtable();
			parameters.put("status", "error");
			clientExecuteUtils.writeParametersBack(
				parameters,
				socket,
				bStream);
			return;
			
		}
		
	}

	/**
	 * Records or replaces the port for a user name exactly as sent, with no lowercasing. It
	 * answers with a fixed 200 response whose body "OK" matches the declared length of 2.
	 */
	private static void registerSlave(
		Socket socket,
		BufferedReader bStream, Hashtable orgParameters) throws Exception {
		// An den Client eine OK-Meldung retuernen
		ClientExecuteLog.log("registering Slave:");
		String userName = (String)orgParameters.get("userName");
		ClientExecuteLog.log("userName: "+userName);
		
		if (routingTable.containsKey(userName)) {
			ClientExecuteLog.log("already in RoutingTable, remove it");
			routingTable.remove(userName);
		}
		
		String port = (String)orgParameters.get("slavePort");
		ClientExecuteLog.log("slavePort: "+port);
		
		routingTable.put(userName, port);

		OutputStream os = socket.getOutputStream();

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("HTTP/1.1 200 OK\r\n");
		sBuffer.append("Cache-Control: private\r\n");
		sBuffer.append("Content-Type: text/html\r\n");
		sBuffer.append("Server: Client Execution Server\r\n");
		sBuffer.append("Content-Length: 2\r\n");
		sBuffer.append("Date: Sat, 11 Sep 2004 22:30:15 GMT\r\n\r\n");
		
		sBuffer.append("OK");

		ClientExecuteLog.log("writing back....");
		os.write(sBuffer.toString().getBytes());
		os.close();

	}
	/**
	 * Asks the server for a unique id with the request's own session id and url. With a socket, it
	 * redirects the browser to `redirectUrl` plus the returned redirect, with uniqueId and
	 * logonUser appended. Without a socket the answer is only fetched.
	 */
	private void getUniqueId(
		String sessionId,
		String url,
		ClientExecuteRequestBean requestBean,
		String redirectUrl,
		Socket socket,
		BufferedReader bStream)
		throws Throwable {
		DynaWebservicesCall call = new DynaWebservicesCall();

		// Aufruf machen
		ClientExecuteResponseBean responseBean =
			(ClientExecuteResponseBean) call.callStaticService(
				sessionId,
				"ClientExecute",
				"getUniqueId",
				url,
				ClientExecuteResponseBean.class,
				requestBean);

		// Nun wird eine Redirect-Meldung an den Client gesendet, der Client
		// muss sich nun diese Daten merken
		// Diese sollen dann fuer einen spaeteren Zweck wieder mitgesendet werden
		if (socket !=null) {
			String redUrl = redirectUrl + responseBean.getRedirectUrl();
	
			clientExecuteUtils.redirectMe(
				socket,
				redUrl
					+ "&uniqueId="
					+ responseBean.getUniqueId()
					+ "&logonUser="
					+ responseBean.getLogonUser());
			bStream.close();
			socket.close();
		}
		
	}
	private void getSessionId(
			String sessionId,
			Socket socket,
			BufferedReader bStream)
			throws Throwable {
			
		Hashtable parameters = new Hashtable();
		// "-1" tells the caller that no session id is cached.
		if (sessionId==null) sessionId = "-1";
		parameters.put("wsSessionId", sessionId);
		clientExecuteUtils.writeParametersBack(
			parameters,
			socket,
			bStream);

		
	}
	
	private void getServerUrl(
			SessionCacheBean scb,
			Socket socket,
			BufferedReader bStream)
			throws Throwable {
			
		Hashtable parameters = new Hashtable();
		// The server part is stored without the call path, so it is appended here.
		parameters.put("serverUrl", scb.getServer()+"/dynawebservices/call");
		clientExecuteUtils.writeParametersBack(
			parameters,
			socket,
			bStream);

		
	}
	

	/**
	 * Redirects the browser to the web UI's single-sign-on login for the cached user. The cached
	 * password is added when known, and a session id is sent twice, under two parameter names.
	 */
	private void singleSignOn(String url, ClientExecuteRequestBean requestBean, String redirectUrl, Socket socket, BufferedReader bStream,
						Hashtable orgParameters)
		throws Throwable {
		ClientExecuteLog.log("============= SingleSignOn ======================");
		
		String userName = (String)orgParameters.get("userName");
		ClientExecuteLog.log("Username: "+userName);
		
		SessionCacheBean scb = getSessionCache(userName);
		
		String isWebUI = (String)orgParameters.get("isWebUI");
		boolean isw = Boolean.valueOf(isWebUI).booleanValue();
		ClientExecuteLog.log("isWebUI: "+isw);

		String sId = null;

		// Picks the web UI or the standard SSO id according to `isWebUI`, but a cached web-service
		// session id always takes precedence. A missing `isWebUI` counts as false and is appended
		// to the URL as the text "null".
		if (isw) sId = scb.getWebuiSsoSessionId();
		else sId  = scb.getSsoSessionId();
		if (scb.getWsSessionId()!=null) sId = scb.getWsSessionId();
		
		ClientExecuteLog.log("sId: "+sId);

		//		Nachdem die Initialisierung geklappt hat wird auf die entsprechenden Seite verzweigt
		clientExecuteUtils.redirectMe(
			socket,
			scb.getServer()
				+ "/roiwebui/roiwebui_module/loginSSO.do"
				
				+ "?userName="
				+ scb.getUserName()
				
				+ ((scb.getPassWord() != null) ? "&passWord=" + scb.getPassWord() : "")
				
				
				// Session-Id fuer Single Sign On, vorzugsweise mit dieser einloggen
				+ (sId != null ? "&sessionId=" + sId : "")
				// Session-id fuer Standard Webservice Access
				+ (sId != null ? "&transferedWsSessionId=" + sId : "")
				+ "&noCache="
				+ System.currentTimeMillis()
				+ "&isWebUI="+isWebUI);
	}

	/**
	 * Stores the SSO session id sent by the page in the web UI slot or the standard slot of the
	 * user's bean, then redirects to `redirectUrl` plus the `nextPage` parameter.
	 */
	private void storeSessionId(String url, ClientExecuteRequestBean requestBean, String redirectUrl, Socket socket, BufferedReader bStream,
										Hashtable orgParameters)
		throws Throwable {
		String ssoSessionId = (String)orgParameters.get("sessionId");
		
		
		// The text "null" clears the stored id.
		if (ssoSessionId!=null && ssoSessionId.equalsIgnoreCase("null")) ssoSessionId = null;
	
		String userName = (String)orgParameters.get("userName");
		SessionCacheBean scb = getSessionCache(userName);
		
		boolean isWebUI = Boolean.valueOf((String)orgParameters.get("isWebUI")).booleanValue();
		if (isWebUI) scb.setWebuiSsoSessionId(ssoSessionId);
		else scb.setSsoSessionId(ssoSessionId);
		
		clientExecuteUtils.redirectMe(
			socket,
			redirectUrl + orgParameters.get("nextPage"));
	}

	/**
	 * Sends the request parameters plus three extra ones to the server's "getExecuteCommand": the
	 * mount targets and start paths of all shares, and the operating system. The returned commands
	 * go to `handleCommand`.
	 */
	private void execute(SessionCacheBean scb, 
			ClientExecuteRequestBean requestBean, String redirectUrl, Socket socket, BufferedReader bStream, Hashtable orgParameters) throws Throwable {
		
		EnvironmentHelper envHelper = new EnvironmentHelper();
		
		DynaWebservicesCall call = new DynaWebservicesCall();
		
		Enumeration enumer = scb.getSharesHash().elements();
		String mTo = "";
		String paths = "";
		String col = "";
		// Both lists come from one pass over the same map, so positions correspond. Example:
		// shares x: at /a and y: at /b give "x:?y:" and "/a?/b", in the map's enumeration order.
		// With no shares both strings stay empty.
		while (enumer.hasMoreElements()) {
			SharesBean sb = (SharesBean)enumer.nextElement();
			mTo+=col+sb.getMountTo();
			paths+=col+sb.getStartPath();
			col = "?";
		}
		
		String[] paramNames = requestBean.getParameterNames();
		String[] paramValues = requestBean.getParameterValues();
		
		// A bean without parameters still gets the three extra ones.
		if (paramNames==null || paramValues==null) {
			paramNames = new String[0];
			paramValues = new String[0];
		}
		int len = paramNames.length;
		String[] newParamNames = new String[len+3];
		String[] newParamValues = new String[len+3];
		for (int i=0;i<len;i++) {
			newParamNames[i] = paramNames[i];
			newParamValues[i] = paramValues[i];
		}
		// Laufwerke, Startpfade und Betriebssystem anhaengen
		newParamNames[len] = "drives.mountTo";
		newParamValues[len] = mTo;
		newParamNames[len+1] = "drives.startPath";
		newParamValues[len+1] = paths;
		newParamNames[len+2] = "os";
		newParamValues[len+2] = envHelper.getOs();
		
		requestBean.setParameterNames(newParamNames);
		requestBean.setParameterValues(newParamValues);

		// Aufruf machen
		ClientExecuteResponseBean responseBean =
			(ClientExecuteResponseBean) call.callStaticService(
				scb.getWsSessionId(),
				"ClientExecute",
				"getExecuteCommand",
				scb.getServer() + "/dynawebservices/call",
				ClientExecuteResponseBean.class,
				requestBean);
		
		handleCommand(scb, requestBean, redirectUrl, socket, bStream, orgParameters, responseBean);
	}	
	
	/**
	 * Takes user name, password, server and session id straight from the request into the user's
	 * bean, optionally loads the named drive, and logs in. The caller receives the plain-text
	 * answer "connected=true", "connected=false" or "connected=error".
	 */
	private void postLogin(String url, ClientExecuteRequestBean requestBean, String redirectUrl, Socket socket, BufferedReader bStream,
							Hashtable orgParameters)
		throws Throwable {
		String userName = (String)orgParameters.get("userName");
		String passWord = (String)orgParameters.get("passWord");
		String server = (String)orgParameters.get("server");
		String wsSessionId = (String)orgParameters.get("wsSessionId");
		String drive = (String)orgParameters.get("drive");
		
		SessionCacheBean scb = getSessionCache(userName);
		
		scb.setPassWord(passWord);
		scb.setUserName(userName);
		scb.setServer(server);
		scb.setWsSessionId(wsSessionId);
		scb.setIsConnected(true);
		
		SmbDriveBean sdb = null;
		
		if (drive!=null) {
			SmbHelper smbHelper = new SmbHelper();
			
			sdb = smbHelper.loadSmbInfo(drive, userName);
		}
		
		scb.setSmbDrive(sdb);
		
		System.err.println("Settings isConnected(1) to: " + scb.hashCode() + ", " + userName);

		boolean connected = false; // enabled is beim start jeweils false

		String line = null;

		StringBuffer sBuffer = new StringBuffer();
		try {
			connected = connectToNgFS(scb);
			line = "connected=" + connected + "\n";

		} catch (Throwable t) {
			line = "connected=error\n";
		}

		sBuffer.append("HTTP/1.1 200 OK\r\n");
		sBuffer.append("Cache-Control: private\r\n");
		sBuffer.append("Content-Type: text/html\r\n");
		sBuffer.append("Server: Client Execution Server\r\n");
		// The lines are ASCII, so the character count equals the byte count written.
		sBuffer.append("Content-Length: " + line.length() + "\r\n");
		sBuffer.append("Date: Sat, 11 Sep 2004 22:30:15 GMT\r\n\r\n");
		sBuffer.append(line);

		OutputStream os = socket.getOutputStream();

		os.write(sBuffer.toString().getBytes());
		os.close();
	}

	/**
	 * Logs in and stores the resulting session id on the bean. With an SMB drive, the drive entry
	 * is reloaded and its session id is used, with no password login. The reload may leave no
	 * drive, and then user name and password are used. On success, it runs the server's "init",
	 * where a non-zero error code counts as not connected. It then asks for the actual user data.
	 */
	private boolean connectToNgFS(SessionCacheBean scb) throws Throwable {
		boolean connected = true;
		connected = false;

		String wsSessionId = null;

		String u = scb.getServer() + "/dynawebservices/call";

		// Wenn kein Drive definiert ist, dann wird mit einem Standard Login
		// eingeloggt
		if (scb.getSmbDrive() != null) {
			// SMBInfo fuer das Drive neu laden
			SmbDriveBean sdb = null;
			
			SmbHelper smbHelper = new SmbHelper();
			
			sdb = smbHelper.loadSmbInfo(scb.getSmbDrive().getDrive(), scb.getUserName());

			scb.setSmbDrive(sdb);
		}
		
		if (scb.getSmbDrive() == null && wsSessionId == null) {
			// Login Bean Instantiieren
			DynaWebservicesCall call = new DynaWebservicesCall(u);

			LoginRequestBean reqBean = new LoginRequestBean();
			reqBean.setPassWord(scb.getPassWord());
			reqBean.setUserName(scb.getUserName());
			LoginResponseBean responseBean = call.login(null, reqBean);

			connected = responseBean.getConnected();
			wsSessionId = responseBean.getWsSessionId();
		} else if (scb.getSmbDrive() != null) {
			wsSessionId = scb.getSmbDrive().getWsSessionId();
			connected = true;
		} else if (wsSessionId != null) {
			connected = true;
		}

		if (connected==true) {
			scb.setWsSessionId(wsSessionId);
			
			// Wichtig: init bei erster Anmeldung ausfuehren
			DynaWebservicesCall call = new DynaWebservicesCall();
			
			// Aufruf machen
			DynaGenericResponseBean resp =
				call.callStaticService(
						wsSessionId,
					"ClientExecute",
					"init",
					u,
					DynaGenericResponseBean.class,
					new DynaGenericRequestBean());
			
			if (resp.getErrorCode()!=0) {
				connected = false;
				return connected;
			}
			
			UserDataResponseBean responseBeanUD =
				(UserDataResponseBean) (Object) call.callStaticService(
					wsSessionId,
					"NgOSAdministrationService",
					"getActualUserData",
					u,
					UserDataResponseBean.class,
					new DynaGenericRequestBean());
			
			ClientExecuteLog.log("realUserName: "+responseBeanUD.getUserName());
			// When the login name was an alias, the same bean is also cached under the real
			// lowercased name. That name is also registered with the main local server, so
			// requests under either name share this session.
			if (!sessCache.containsKey(responseBeanUD.getUserName().toLowerCase())) {
				ClientExecuteLog.log("Had been an alias, so store also with real userName");
				sessCache.put(responseBeanUD.getUserName().toLowerCase(), scb);
				reRegisterSlave(responseBeanUD.getUserName().toLowerCase());
			}
		}

		return connected;

	}

	/**
	 * Same flow as `execute` but with the server's "getOpenFolderCommand" and without the share
	 * and operating-system parameters.
	 */
	private void openFolder(
		SessionCacheBean scb,
		ClientExecuteRequestBean requestBean,
		String redirectUrl,
		Socket socket,
		BufferedReader bStream,
		Hashtable orgParameters
		
	)
		throws Throwable {
		DynaWebservicesCall call = new DynaWebservicesCall();

		// Aufruf machen
		ClientExecuteResponseBean responseBean =
			(ClientExecuteResponseBean) call.callStaticService(
				scb.getWsSessionId(),
				"ClientExecute",
				"getOpenFolderCommand",
				scb.getServer() + "/dynawebservices/call",
				ClientExecuteResponseBean.class,
				requestBean);

		handleCommand(scb, requestBean, redirectUrl, socket, bStream, orgParameters, responseBean);
	}
	
	
	/**
	 * Looks up the bean by the request's `userName` instead of using the bean resolved in
	 * `runClientProgram`, and calls the server's "callClient". The redirect then uses only the
	 * server's redirect URL, with no prefix.
	 */
	private void callClient(
			ClientExecuteRequestBean requestBean,
			Socket socket,
			BufferedReader bStream,
			Hashtable orgParameters)
			throws Throwable {
			String userName = (String)orgParameters.get("userName");
			SessionCacheBean scb = getSessionCache(userName);
			
			DynaWebservicesCall call = new DynaWebservicesCall();

			String url = scb.getServer() + "/dynawebservices/call";
			ClientExecuteLog.log("Making webservice call to: "+url);
			ClientExecuteLog.log("The sessionId: "+scb.getWsSessionId());
			
			// Aufruf machen
			ClientExecuteResponseBean responseBean =
				(ClientExecuteResponseBean) call.callStaticService(
					scb.getWsSessionId(),
					"ClientExecute",
					"callClient",
					url,
					ClientExecuteResponseBean.class,
					requestBean);

			handleCommand(scb, requestBean, "", socket, bStream,orgParameters,responseBean);
		}
	
	
	
	/**
	 * With a socket, it first redirects the browser and closes the connection. This finishes the
	 * HTTP exchange before `executeWithPlugin` runs the returned commands locally, so long-running
	 * commands do not hold the connection open. Without a socket only the commands run.
	 */
	private void handleCommand(SessionCacheBean scb, ClientExecuteRequestBean requestBean,String redirectUrl,Socket socket,BufferedReader bStream,Hashtable orgParameters,ClientExecuteResponseBean responseBean) throws Throwable {
		ClientExecuteLog.log(
			"errorKey: "
				+ responseBean.getErrorKey());

		// Zuerst wird eine Redirect-Meldung an den Client geschickt
		// wenn dies ueberhaupt notwendig ist, das kann jetzt abgefragt
		// werden

		if (socket != null) {
			String redUrl = null;

			ClientExecuteLog.log(
				"Redirec to: "
					+ responseBean.getRedirectUrl());
			// A null `redirectUrl` would be prefixed as the text "null", so callers pass at least
			// "".
			redUrl = redirectUrl + responseBean.getRedirectUrl();
			clientExecuteUtils.redirectMe(socket, redUrl);
			bStream.close();
			socket.close();
		}

		// Execute-Commandos bekommen
		ClientExecuteCommands[] execCommands =
			responseBean.getExecuteCommands();

		clientExecuteUtils.executeWithPlugin(scb, execCommands, orgParameters);
	}

	private boolean checkLogin(String userName) throws Exception {
		getSessionCache(userName);
		throw new Exception("ERROR, not really implemented");
	}

	/**
	 * Turns one request line into the parameter table. "GET /execute?p=a||1&p=b||2 HTTP/1.1" gives
	 * globalAction "execute", a="1" and b="2". The whole line is URL-decoded as UTF-8 first, then
	 * each value is decoded again, except fileName values. Tokens that cannot be parsed are
	 * skipped silently.
	 */
	private void parseRequest(String line, Hashtable parameters)
		throws Exception {
			line = URLDecoder.decode(line, "UTF-8");

			// Encoding default ist ISO
			String encoding = "ISO-8859-15";
			// Values are decoded as ISO-8859-15 unless the line contains "Encoding=UTF-8"
			// anywhere.
			if (line.indexOf("Encoding=UTF-8")!=-1) {
				encoding = "UTF-8";
			}
			
		 // Der parsetete Request, ohne das "HTTP/1.1"
		// am Ende
		if (line.indexOf(" HTTP/")!=-1) {
			// Keeps only what lies between the first " /" and " HTTP/", dropping the method, the
			// leading slash and the protocol.
			line = line.substring(line.indexOf(" /")+2);
			line = line.substring(0, line.indexOf(" HTTP/"));
		}
		
		
		
		// Nur für Logging, wo Passwort steht wird XXXX draus
		String s = line;
		if (line.indexOf("passWord||")!=-1) {
			String r = line.substring(line.indexOf("passWord||")+10);
			// Masks only the log copy: "passWord||secret&p=x||1" is logged as
			// "passWord||XXXX&p=x||1", while the parsed line keeps the real value.
			int nextParam = r.indexOf("&p");
			
			s = line.substring(0,line.indexOf("passWord||")+10)+"XXXX"+(nextParam != -1 ? r.substring(nextParam) : "");
		}
		ClientExecuteLog.log("Line: " + s);
		
		// Erste URL bestimmen
		int paramPos = line.length();
		// A trailing double quote is dropped before the line is split.
		if (line.endsWith("\"")) line = line.substring(0,line.length()-1);

		int newPos = -1;
		// GET?...
		if (line.indexOf("?") != -1) {
			paramPos = line.indexOf("?");
			newPos = paramPos + 1;
		}
		
		ClientExecuteLog.log("Parameters:");
		String action = line.substring(0, paramPos);
		ClientExecuteLog.log("action: " + action);
	
		// globale Aktion besser als globalAction benennen
		parameters.put("globalAction", action);
	
		StringUtils su = new StringUtils();
		if (newPos != -1) {
			// Parameter lesen... der Parameter wird durch das Zeichen & gesplittet
			line = line.substring(newPos);
			StringTokenizer sTok =	new StringTokenizer(line, "&");
	
			while (sTok.hasMoreElements()) {
				try {
					// ein Parameter
					String oneToken = (String) sTok.nextElement();
					
					// `StringTokenizer` treats each "|" as a delimiter and skips empty tokens.
					// Only the first two tokens are read, so a value containing "|" is cut at that
					// character.
					StringTokenizer paramTok =
						new StringTokenizer(oneToken, "||");
	
					// p= am Anfang des Namens entfernen
					String name = (String) paramTok.nextElement();
					// Drops the first two characters, expected to be "p=".
					name = name.substring(2);
					name = URLDecoder.decode(name);
	
					String value = (String) paramTok.nextElement();
					// Encoden
					if (name.equals("fileName")) {
						// Dateinamen werden nicht dekodiert, sondern in den
						// kanonischen Pfad mit / als Trenner umgewandelt
						try {
							// A fileName value becomes its canonical path with "/" separators and
							// each "+" replaced by "$$plus$$". Example: "C:\dir\a+b.txt" becomes
							// "C:/dir/a$$plus$$b.txt". If that fails, the raw value is kept.
							File f = new File(value);
							
							String fullPath = getCorrectFullPath(f);
							fullPath = fullPath.replace('\\', '/');
							
							fullPath = su.strReplace(fullPath,"+","$$plus$$");
							value = fullPath;
							ClientExecuteLog.log("Its a file: " + value+", "+f.exists());	
						} catch (Exception e) {
						}
					} else {
						value = URLDecoder.decode(value, encoding);
					}
	
					// Wenn am ende name ein [] angehaengt hat, 
					if (name.endsWith("[]")) {
						// Ein Array von mehreren Werten
						String[] sArr = new String[1];
						name = name.substring(0, name.length() - 2);
	
						// Repeated name[] keys grow a `String[]` by one each time, in line order.
						// Example: p=ids[]||1&p=ids[]||2 stores {"1","2"} under "ids".
						if (parameters.containsKey(name)) {
							sArr = (String[]) parameters.get(name);
	
							// Nun wird ein neues Array erstellt
							int newLen = sArr.length + 1;
							String[] newSArr = new String[newLen];
							for (int i = 0; i < newLen - 1; i++) {
								newSArr[i] = sArr[i];
							}
	
							parameters.remove(name);
							sArr = newSArr;
						}
	
						sArr[sArr.length - 1] = value;
	
						parameters.put(name, sArr);
	
					} else {
						parameters.put(name, value);
					}
					
					// The password value never reaches the log.
					if (!name.equalsIgnoreCase("passWord")) ClientExecuteLog.log(name + " = " + value);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The canonical path is absolute with "." and ".." resolved. It may throw for an invalid path,
	 * which the caller catches.
	 */
	private static String getCorrectFullPath(File f) throws Exception {
		String fullPath = f.getCanonicalPath();
		
		return fullPath;
	}


	/**
	 * Starts the program directly, with no shell, using the given arguments as separate array
	 * elements. It prints each output line of the process until the output ends, so it blocks
	 * until the process closes its standard output. The final printed line is "out: null".
	 */
	public static void runClientProgram(String program, String[] parameters) throws IOException{
		int len = 0;
		if (parameters!=null) len = parameters.length;
		
		String[] cmd = new String[len+1];
		cmd[0] = program;
		for (int i=0;i<len;i++) {
			cmd[i+1] = parameters[i];
		}
		
	 ClientExecuteLog.log("starting now!");
		Process p = Runtime.getRuntime().exec(cmd);
		BufferedReader bReader =
			new BufferedReader(
					new InputStreamReader(p.getInputStream()));
		String line;
		do {
			line = bReader.readLine();
			System.out.println("out: "+line);
		} while (line!=null);

		bReader.close();

	}

	private SessionCacheBean getSessionCache(String userName) {
		// Names are lowercased, so "Anna" and "anna" share one bean.
		userName = userName.toLowerCase();
		SessionCacheBean scb = null;
		
		if (userName!=null && sessCache.containsKey(userName)) scb = (SessionCacheBean)sessCache.get(userName);
		// A new bean gets the user config directory and a fresh config, and is cached before it is
		// returned.
		if (scb==null && userName!=null) {
			scb = new SessionCacheBean();
			sessCache.put(userName, scb);
			EnvironmentHelper envHelper = new EnvironmentHelper();
			scb.setAppDir(envHelper.getUserConfigPath());
			
			scb.setConfig(new ConfigHelper());
		}
		return scb;
	}
	
	public static void removeSession(SessionCacheBean scb) {
		// Removes only the entry under the bean's current user name. A second key pointing to the
		// same bean, as added by `connectToNgFS`, stays cached.
		sessCache.remove(scb.getUserName().toLowerCase());
		
	}
	
	public boolean needsNoConnection(String actionName) {
		
	  // A handler created for the "SERVICE" logon user never opens or checks a session, whatever
	  // the action.
	  if (logonUser!=null && logonUser.equals("SERVICE")) return true;
		// Bei diesen Commands wird nie connected
		Hashtable noConnectionActions = new Hashtable();
		// Storedsession: Beim erstmaligen start im WebUI wird mit einem Single-Sign-On dann der 
		// WS-SessionId gefetcht, dann wurde Benutzername und Kennwort entzogen
		noConnectionActions.put("storeSessionId", "");
		// postLogin: Wenn im WebUI ein Drive nachträglich auf Connect geschalten wird, wird der Client auch aufgemacht. Wenn der Client nun WebServiceCalls macht (z.b. für initServer), dann wird hier auch sicher keine Verbindung hergestellt
		noConnectionActions.put("postLogin", "");
		
		noConnectionActions.put("registerSlave", "");
		noConnectionActions.put("system:registerBrowserClient", "");
		noConnectionActions.put("system:isConnected", "");
		
		// vielfach am Beginn, bevor geklärt wurde, ob überhaupt Neuverbindung sein soll
		noConnectionActions.put("system:shutdown", "");
		noConnectionActions.put("system:manualReconnect", "");
		
		noConnectionActions.put("noAction", "");
		
		// Exact match only: "system:isConnected" skips the connection loop, but any other
		// "system:" action does not.
		return noConnectionActions.containsKey(actionName);
	}

	public boolean isAllowedToConnect(String actionName) {
		 // Nur bei execute darf keine neue Verbindung aufgebaut werden
		
		Hashtable noConnectionActions = new Hashtable();
		noConnectionActions.put("execute", "");
	
	  // Every action except exactly "execute" may open the login dialog.
	  return !noConnectionActions.containsKey(actionName);
	}
	
	
	/**
	 * When this server does not run on the main port, it asks the main local server to route the
	 * given user name to this server's port. It uses the p=name||value form that `parseRequest`
	 * reads. A failure is only logged.
	 */
	private void reRegisterSlave(String userName) {
		try {
			// Slave registrieren beim Master
			if (myLocalPort!=localPort) {
				HTTPUtils httpUtils = new HTTPUtils();
				
				httpUtils.sendRequest(
					"http://localhost:"+localPort+"/registerSlave?"+
					"p=userName||"+userName+"&"+
					"p=slavePort||"+myLocalPort);
			}
		
		} catch (Exception e) {
			ClientExecuteLog.printException(e);
		}
	}
	
	private void registerPort(SessionCacheBean scb, int port) throws Throwable {
		ClientExecuteLog.log("Send port to server: "+port);
		
		try {
			HTTPUtils httpUtils = new HTTPUtils();

			// The user name is URL-encoded, the session id and port are appended as they are. Any
			// failure of the request is ignored.
			String url = scb.getServer()
				+ "/roiwebui/RegisterClientExecuteServlet/register"
				+ "?action=register"
				+ "&userName="
				+ URLEncoder.encode(scb.getUserName())
				+ "&wsSessionId="
				+ scb.getWsSessionId()
				+ "&port="
				+ port;

			httpUtils.sendRequest(url);
		} catch (Exception e) {
		}
	}
	
	private void refreshPort(SessionCacheBean scb, int port) throws Throwable {
		ClientExecuteLog.log("Send port to server: "+port);
		
		try {
			HTTPUtils httpUtils = new HTTPUtils();

			// Same as `registerPort` but with the "refresh" action, used after a successful
			// periodic connection check.
			String url = scb.getServer()
				+ "/roiwebui/RegisterClientExecuteServlet/refresh"
				+ "?action=refresh"
				+ "&userName="
				+ URLEncoder.encode(scb.getUserName())
				+ "&wsSessionId="
				+ scb.getWsSessionId()
				+ "&port="
				+ port;

			ClientExecuteLog.log("Send port to server: "+url);
			
			
			httpUtils.sendRequest(url);
		} catch (Exception e) {
		}
			
		// Port zusaetzlich lokal in die Datei client.port schreiben
		String appDir = scb.getAppDir(); 
		
		File f = new File(appDir+"/client.port");
		// The file is truncated first, so it holds only the new port as decimal text. Example:
		// port 8123 leaves the four characters "8123". Unlike the HTTP call, a file error
		// propagates to the caller.
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(0);
		raf.writeBytes(""+port);
		raf.close();
	}
	
	
	/**
	 * Compares the version number from the metadata store with the first line of the local
	 * `.version.info`. When the local version is known and lower, it downloads the update archive,
	 * records the new version, starts the update script, leaves the `client.stopped` marker and
	 * ends the process. In every other case it only hides its message window.
	 */
	private void performUpdate(SessionCacheBean scb) throws Throwable {
		UpdateMessage um = new UpdateMessage("Check for Updates...");
		um.show();
		
		MetaDb metaDb = clientExecuteUtils.getMetaDbInstance(scb);

		ClientExecuteLog.log("Checking version");
		// Es wird versucht ein aktuelles Software-Update zu starten
		double versionNumber = -1;
		try {
			String sVN = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/agceptitclient/autoupdate/VersionNumber")[0];
			versionNumber = Double.parseDouble(sVN);
		} catch (Exception e) {
		}

		// -1 means the remote version was missing or not a number, which skips the update.
		if (versionNumber!=-1) {
			um.hide();
			
			ClientExecuteLog.log("VersionNumber is: "+versionNumber);
			
			double localVersion = 0;
			File versionFile = new File(ClientExecuteConstants.getBasePath()+File.separator+".version.info");
			if (versionFile.exists()) {
				FileInputStream fis = new FileInputStream(versionFile);
				BufferedReader bReader = new BufferedReader(new InputStreamReader(fis));
				String line = bReader.readLine();
				bReader.close();
				try {
					// An unreadable local version stays 0, which the condition below treats as no
					// update.
					localVersion = Double.parseDouble(line);
				} catch (Exception e) {}
				
			}
			
			ClientExecuteLog.log("local Version is: "+localVersion);
			
			// Wenn im Parameter was steht, und es ist sicher ein gültiges Update (weil es 0 ist, wenn
			// keine .version.info Datei mit der Version drinnen steht, sind wir safe
			if (localVersion!=0 && localVersion<versionNumber) {
				um = new UpdateMessage("Performing update, please wait...");
				um.show();

				ClientExecuteLog.log("Perform Update");

				String fullPath = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/agceptitclient/autoupdate/VersionFile")[0];

				ClientExecuteLog.log("Path to Update File: "+fullPath);

				HTTPUtils httpUtils = new HTTPUtils();
				String url = scb.getServer()+"/dynawebservices/wsfiling";
				String download = 
					url
					+"?action=download&"
					+"wsSessionId="
			        	+ scb.getWsSessionId()
			        +"&objectFullPath="
			        	+URLEncoder.encode(fullPath, "UTF-8");
				
				ClientExecuteLog.log("Downloading file: "+download);

				InputStream is = null;
				FileOutputStream fos = null;
				
				File toFile = new File(ClientExecuteConstants.getBasePath()+File.separator+"client_update.zip");
			
				try {
					httpUtils.setTimeout(600000);
					is = httpUtils.sendPostRequest(download);
			
					fos = new FileOutputStream(toFile);
					
					
					byte[] buffer = new byte[1024];
					while (true) {
						int read = is.read(buffer);
						if (read<0) break;
						fos.write(buffer, 0, read);
					}
				} catch (Exception e) {
					ClientExecuteLog.printException(e);
					ClientExecuteLog.log("Got no content");
					// A failed download ends the check without touching the version file or
					// starting the script. Both streams are closed by the finally block before
					// returning.
					um.hide();
					return;
				} finally {
					if (fos!=null) fos.close();
					if (is!=null) is.close();
				}
				ClientExecuteLog.log("File downloaded");

				// Version aktualisieren
				FileOutputStream fosV = new FileOutputStream(versionFile);
				fosV.write((""+versionNumber).getBytes());
				fosV.close();

				// Update-Batch starten
				String[] command = {"cmd", "/c", ClientExecuteConstants.getBasePath()+"\\clientexecute\\scripts\\performUpdate.bat" };

				System.err.println("Update batch: "+ClientExecuteConstants.getBasePath()+"\\clientexecute\\scripts\\performUpdate.bat");
				
				
				File baseDir = new File(ClientExecuteConstants.getBasePath()+"\\clientexecute\\scripts");
				// The script runs through cmd from its own scripts directory, as a separate
				// process that continues after this JVM exits.
				Runtime.getRuntime().exec(command, null, baseDir);
				
				ClientExecuteLog.log("Update Batch started");
				
				// Kurz warten, damit der Batch anlaufen kann, bevor der Prozess beendet wird
				WaitThread wt = new WaitThread(2000);  
				// Waits 2000 before going on, so the script has started before the process ends.
				wt.doWait();
				
				//wenn das client.stopped File da ist, dann Beendet sich der Client selbst
				EnvironmentHelper envHelper = new EnvironmentHelper();

				File tmpPath = envHelper.getUserConfigDir();
				File tmpFile = new File(tmpPath, "client.stopped");
				// Creates an empty marker file in the user config directory.
				FileOutputStream fos1 = new FileOutputStream(tmpFile);
				fos1.close();
				
				ClientExecuteLog.log("Finished Update");
				// Ends the whole process, including other handler threads, so the current request
				// receives no answer.
				System.exit(0);

			}
		} else {
			ClientExecuteLog.log("No VersionNumber found in MetaDb");
			um.hide();
		}

	}
	
}
