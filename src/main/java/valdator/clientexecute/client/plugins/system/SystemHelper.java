/*
 * Acts as the client-side bridge between a session, the "ClientExecute" web service and a local
 * browser client process. The service methods each build a DynaWebservicesCall from the session's
 * server URL and session id, send a request bean and, for menus and quick search, turn the
 * response items into indented XML text through the overloaded generateXml methods. The path
 * helpers map local paths under a mount point onto portal paths, using the share start path stored
 * in the session's shares table. The browser methods reach the local client over localhost
 * sockets: getBrowserClientSocket first performs a user handshake, launches
 * WindowsBrowserClient.exe if that fails, and then waits for a port to appear in the shared
 * SessionCacheBean. Both the browser port and the browser-initialized flag live in that bean and
 * are read and written here.
 */
package valdator.clientexecute.client.plugins.system;

import valdator.agceptit.dynawebservices.client.beans.GetTextRequestBean;
import valdator.agceptit.dynawebservices.client.beans.GetTextResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.clientexecute.client.beans.ContextMenuEntry;
import valdator.clientexecute.client.beans.ContextMenuRequestBean;
import valdator.clientexecute.client.beans.ContextMenuResponseBean;
import valdator.clientexecute.client.beans.GetPortalMenuRequestBean;
import valdator.clientexecute.client.beans.GetPortalMenuResponseBean;
import valdator.clientexecute.client.beans.GetQuickSearchRequestBean;
import valdator.clientexecute.client.beans.GetQuickSearchResponseBean;
import valdator.clientexecute.client.beans.HasParameterAccessIdentifierRequestBean;
import valdator.clientexecute.client.beans.HasParameterAccessIdentifierResponseBean;
import valdator.clientexecute.client.beans.PortalMenuItemBean;
import valdator.clientexecute.client.beans.QuickSearchItemBean;
import valdator.clientexecute.client.beans.SessionCacheBean;
import valdator.clientexecute.client.beans.SharesBean;
import valdator.clientexecute.client.common.ClientExecuteConstants;
import valdator.clientexecute.client.common.ClientExecuteLog;
import valdator.clientexecute.client.common.ClientExecuteUtils;
import valdator.commons.utils.WaitThread;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

public class SystemHelper {

	/**
	 * Supplies the server URL, web service session id, shares table, user name, browser port and
	 * browser-initialized flag; every method except getParentPath reads it, so a null bean makes
	 * those calls throw.
	 */
	private SessionCacheBean sessionCacheBean = null;

	public SystemHelper(SessionCacheBean sessionCacheBean) {
		this.sessionCacheBean = sessionCacheBean;
	}

	/**
	 * Reads element 0 of the array result, so a null or empty texts array from the service makes
	 * this throw instead of returning null.
	 */
	public String getText(String textKey) throws Throwable {
		return getText(new String[] { textKey })[0];
	}

	/**
	 * Liefert die Texte zu den Keys
	 * 
	 * @param textKeys
	 * @return
	 * @throws Throwable
	 */
	public String[] getText(String[] textKeys) throws Throwable {
		// A new call object is built on each invocation against server + "/dynawebservices/call";
		// nothing is kept between calls.
		DynaWebservicesCall call = new DynaWebservicesCall(sessionCacheBean.getServer() + "/dynawebservices/call");
		GetTextRequestBean reqBean = new GetTextRequestBean();
		reqBean.setTextKeys(textKeys);
		GetTextResponseBean respBean = call.getText(sessionCacheBean.getWsSessionId(), reqBean);
		return respBean.getTexts();
	}

	public boolean hasParameterAccessIdentifier(String ident) throws Throwable {
		// Single-identifier form; it returns element 0 of whatever array the array form yields.
		return hasParameterAccessIdentifier(new String[] { ident })[0];
	}

	/**
	 * Prüft, ob der User den bzw. die übergebenen Schlüssel der Detailrollen
	 * Berechtigungen hat
	 * 
	 * @param idents
	 * @return
	 * @throws Throwable
	 */
	public boolean[] hasParameterAccessIdentifier(String[] idents) throws Throwable {
		DynaWebservicesCall call = new DynaWebservicesCall(sessionCacheBean.getServer() + "/dynawebservices/call");
		HasParameterAccessIdentifierRequestBean reqBean = new HasParameterAccessIdentifierRequestBean();
		reqBean.setIdentifiers(idents);
		HasParameterAccessIdentifierResponseBean respBean = null;
		// Failures of the service call are printed and swallowed, so the caller receives the
		// default result rather than an exception.
		try {
			respBean = (HasParameterAccessIdentifierResponseBean) call.callStaticService(sessionCacheBean.getWsSessionId(), "ClientExecute", "hasParameterAccessIdentifier", HasParameterAccessIdentifierResponseBean.class, reqBean);
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
		// The default array has exactly one element whatever the input length, so after a failed
		// call with three identifiers the caller gets an array of length 1, not 3.
		boolean[] bRet = { false };
		if (respBean != null) {
			bRet = respBean.getHasIdentifiers();
		}
		return bRet;
	}

	/**
	 * Liefert das Portalmenü als XML
	 * 
	 * @return
	 * @throws Throwable
	 */
	public String getPortalMenu() throws Throwable {
		DynaWebservicesCall call = new DynaWebservicesCall(sessionCacheBean.getServer() + "/dynawebservices/call");
		GetPortalMenuRequestBean reqBean = new GetPortalMenuRequestBean();
		// The request always uses the fixed identifier "WindowsTrayIconMenu"; no other menu can be
		// requested through this method.
		reqBean.setIdentifier("WindowsTrayIconMenu");
		ClientExecuteLog.log("GetPortalMenu start");
		GetPortalMenuResponseBean respBean = (GetPortalMenuResponseBean) call.callStaticService(sessionCacheBean.getWsSessionId(), "ClientExecute", "getPortalMenu", GetPortalMenuResponseBean.class, reqBean);
		ClientExecuteLog.log("GetPortalMenu end");
		// If the service returns no items, generateXml appends nothing and the result is only the
		// XML declaration line.
		PortalMenuItemBean[] items = respBean.getPortalMenuItems();
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version = \"1.0\" encoding=\"UTF-8\"?>\n");
		generateXml(items, "", xml);
		ClientExecuteLog.log("xml: " + xml.toString());
		return xml.toString();
	}

	/**
	 * Liefert den Pfad des Portaldateisystems aus dem Pfad des Rechnerdateisystems
	 * 
	 * @param fullPath
	 * @param mountTo
	 * @return
	 */
	public String getRealFullPath(String fullPath, String mountTo) {
		// Shares are looked up by the lowercased mount point, so keys in the shares table must be
		// lowercase; an unknown mount point yields null.
		SharesBean sharesBean = (SharesBean) sessionCacheBean.getSharesHash().get(mountTo.toLowerCase());
		if (sharesBean != null) {
			// The mount prefix is removed by length alone. For example, with fullPath
			// "X:\docs\a.txt", mountTo "X:" and start path "/share", this gives "\docs\a.txt",
			// then "/docs/a.txt", then "/share/docs/a.txt"; "X:a.txt" would become "/share/a.txt"
			// through the added slash.
			String systemFullPath = fullPath.substring(mountTo.length());
			systemFullPath = systemFullPath.replace('\\', '/');
			systemFullPath = sharesBean.getStartPath() + (systemFullPath.startsWith("/") ? "" : "/") + systemFullPath;
			return systemFullPath;
		}
		return null;
	}

	/**
	 * Liefert die Pfade des Portaldateisystems aus den mit '*' getrennten Pfaden
	 * des Rechnerdateisystems
	 * 
	 * @param fullPaths
	 * @param mountTo
	 * @return
	 */
	public ArrayList getRealFullPathArray(String fullPaths, String mountTo) {
		// Returns null rather than an empty list when the share is unknown or fullPaths is null;
		// the list is created only when the first path is added.
		ArrayList systemFullPath = null;
		SharesBean sharesBean = (SharesBean) sessionCacheBean.getSharesHash().get(mountTo.toLowerCase());
		if (sharesBean != null && fullPaths != null) {
			System.err.println("fullPaths: " + fullPaths);
			// The '*' is escaped because split takes a regex, so "X:\a*X:\b" yields two paths;
			// each one must be at least as long as mountTo, or the substring below throws.
			String[] fullPath = fullPaths.split("\\*");
			int len = fullPath.length;
			for (int i = 0; i < len; i++) {
				System.err.println("fullPath[" + i + "]: " + fullPath[i]);
				String path = fullPath[i].substring(mountTo.length());
				path = path.replace('\\', '/');
				path = sharesBean.getStartPath() + (path.startsWith("/") ? "" : "/") + path;
				if (systemFullPath == null) {
					systemFullPath = new ArrayList();
				}
				systemFullPath.add(path);
			}
		}
		return systemFullPath;
	}

	/**
	 * Liefert den Parentpath zu einem Pfad
	 * 
	 * @param childPath
	 * @return
	 */
	public String getParentPath(String childPath) {
		// Keeps the text before the last '/', so "/a/b/c" gives "/a/b"; a path without '/' makes
		// lastIndexOf return -1 and substring throw, and backslashes are not treated as
		// separators.
		return childPath.substring(0, childPath.lastIndexOf("/"));
	}

	/**
	 * Liefert Kontextmenü vom Dokument zu einem Objekt
	 * 
	 * @param params
	 * @return
	 * @throws Throwable
	 */
	public String getContextMenu(Hashtable params) throws Throwable {
		System.err.println("getContextMenu");
		String fullPath = (String) params.get("fullPath");
		String parentPath = (String) params.get("parentPath");
		String mountTo = (String) params.get("mountTo");
		String isFolderS = (String) params.get("isFolder");
		String isFileS = (String) params.get("isFile");
		// Boolean.valueOf yields true only for "true" in any letter case; a missing or other value
		// counts as false.
		boolean isFolder = Boolean.valueOf(isFolderS).booleanValue();
		boolean isFile = Boolean.valueOf(isFileS).booleanValue();

		// A parent path without a backslash, such as "X:", becomes "X:\", so that after stripping
		// the mount prefix getRealFullPath returns the share's start path followed by "/".
		if (parentPath != null && parentPath.indexOf("\\") == -1) {
			parentPath += "\\";
		}
		System.err.println("cm: " + fullPath + ", " + parentPath);
		DynaWebservicesCall call = new DynaWebservicesCall(sessionCacheBean.getServer() + "/dynawebservices/call");
		ContextMenuRequestBean reqBean = new ContextMenuRequestBean();
		// The folder is set only when a parent path is given; its full path can still be null if
		// mountTo names no share.
		if (parentPath != null) {
			String realParentPath = getRealFullPath(parentPath, mountTo);
			System.err.println("realParentPath: " + realParentPath);
			ObjectLookupBean folderLB = new ObjectLookupBean();
			folderLB.setFullPath(realParentPath);
			reqBean.setFolder(folderLB);
		}

		// Objects are attached only when the mapping produced a list; otherwise the request goes
		// out without objects, carrying just the folder and the flags.
		ArrayList systemFullPath = getRealFullPathArray(fullPath, mountTo);
		if (systemFullPath != null) {
			int len = systemFullPath.size();
			ObjectLookupBean[] objs = new ObjectLookupBean[len];
			for (int i = 0; i < len; i++) {
				System.err.println("realFullPath: " + (String) systemFullPath.get(i));
				ObjectLookupBean objectLB = new ObjectLookupBean();
				objectLB.setFullPath((String) systemFullPath.get(i));
				objs[i] = objectLB;
			}
			reqBean.setObjects(objs);
		}
		System.err.println("IsFile: " + isFile + ", " + isFolder);
		reqBean.setIsFolder(isFolder);
		reqBean.setIsFile(isFile);
		ClientExecuteLog.log("GetContextMenu start");
		ContextMenuResponseBean respBean = (ContextMenuResponseBean) call.callStaticService(sessionCacheBean.getWsSessionId(), "ClientExecute", "getContextMenu", ContextMenuResponseBean.class, reqBean);
		ClientExecuteLog.log("GetContextMenu end");
		// A null entries array yields only the XML declaration, as in getPortalMenu.
		ContextMenuEntry[] items = respBean.getMenuEntries();
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version = \"1.0\" encoding=\"UTF-8\"?>\n");
		generateXml(items, "", xml);
		ClientExecuteLog.log("xml: " + xml.toString());
		return xml.toString();
	}

	/**
	 * Liefert die QuickSearch Einträge
	 * 
	 * @return
	 * @throws Throwable
	 */
	public String getQuickSearch() throws Throwable {
		DynaWebservicesCall call = new DynaWebservicesCall(sessionCacheBean.getServer() + "/dynawebservices/call");
		GetQuickSearchRequestBean reqBean = new GetQuickSearchRequestBean();
		// The request bean is sent with no fields set; the session id alone decides what the
		// service returns.
		GetQuickSearchResponseBean respBean = (GetQuickSearchResponseBean) call.callStaticService(sessionCacheBean.getWsSessionId(), "ClientExecute", "getQuickSearch", GetQuickSearchResponseBean.class, reqBean);
		QuickSearchItemBean[] items = respBean.getQuickSearchItems();
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version = \"1.0\" encoding=\"UTF-8\"?>\n");
		generateXml(items, "", xml);
		ClientExecuteLog.log("xml: " + xml.toString());
		return xml.toString();
	}

	/**
	 * Writes a MenuEntries element whose child MenuEntry elements recurse into nested items with
	 * the indent grown by six spaces; values are joined in by string concatenation, so a null
	 * getter result appears as the text "null".
	 */
	private void generateXml(PortalMenuItemBean[] items, String inset, StringBuffer xml) {
		if (items != null) {
			int len = items.length;
			xml.append(inset + "<MenuEntries>\n");

			for (int i = 0; i < len; i++) {
				xml.append(inset + "  <MenuEntry>\n");
				xml.append(inset + "    <Name>" + items[i].getName() + "</Name>\n");
				xml.append(inset + "    <Translation>" + items[i].getTranslation() + "</Translation>\n");
				xml.append(inset + "    <IsMainMenu>" + items[i].getIsMainMenu() + "</IsMainMenu>\n");
				xml.append(inset + "    <IsCustomEntry>" + items[i].getIsCustomEntry() + "</IsCustomEntry>\n");
				xml.append(inset + "    <ParameterIdentifier>" + items[i].getParameterIdentifier() + "</ParameterIdentifier>\n");
				// Unlike the fields above, this element is left out entirely when the identifier
				// is null.
				if (items[i].getParameterAccessIdentifier() != null) {
					xml.append(inset + "    <ParameterAccessIdentifier>" + items[i].getParameterAccessIdentifier() + "</ParameterAccessIdentifier>\n");
				}
				System.err.println(inset + "-------------------------------------");
				System.err.println(inset + "isMainMenu:  " + items[i].getIsMainMenu());
				System.err.println(inset + "Name:        " + items[i].getName());
				System.err.println(inset + "Translation: " + items[i].getTranslation());
				// Parameters are written only when names exist; values are read at the same index,
				// so the values array must be at least as long as the names array.
				if (items[i].getParameterNames() != null) {
					xml.append(inset + "    <Parameters>\n");
					String[] names = items[i].getParameterNames();
					String[] values = items[i].getParameterValues();
					if (names != null) {
						int lenP = names.length;
						for (int p = 0; p < lenP; p++) {
							xml.append(inset + "      <Parameter>\n");
							xml.append(inset + "        <Name>" + names[p] + "</Name>\n");
							xml.append(inset + "        <Value>" + values[p] + "</Value>\n");
							System.err.println(inset + "Parameter: " + names[p] + " = " + values[p]);
							xml.append(inset + "      </Parameter>\n");
						}
					}
					xml.append(inset + "    </Parameters>\n");
				}
				// Same layout as Parameters, taken from the trans parameter arrays and written
				// under the TransParameters element.
				if (items[i].getTransParameterNames() != null) {
					xml.append(inset + "    <TransParameters>\n");
					String[] names = items[i].getTransParameterNames();
					String[] values = items[i].getTransParameterValues();
					if (names != null) {
						int lenP = names.length;
						for (int p = 0; p < lenP; p++) {
							xml.append(inset + "      <Parameter>\n");
							xml.append(inset + "        <Name>" + names[p] + "</Name>\n");
							xml.append(inset + "        <Value>" + values[p] + "</Value>\n");
							System.err.println(inset + "TransParameter: " + names[p] + " = " + values[p]);
							xml.append(inset + "      </Parameter>\n");
						}
					}
					xml.append(inset + "    </TransParameters>\n");
				}
				// Nested items are emitted inside the parent's MenuEntry, before its closing tag,
				// so the XML nesting mirrors the menu tree.
				if (items[i].getPortalMenuItems() != null) {
					generateXml(items[i].getPortalMenuItems(), inset + "      ", xml);
				}

				xml.append(inset + "  </MenuEntry>\n");
			}
			xml.append(inset + "</MenuEntries>\n");
		}
	}

	/**
	 * Separator entries carry only Seperator and MenuStructure; other entries add text, enabled
	 * state and size, and the identifier, command and icon are each written only when non-null.
	 */
	private void generateXml(ContextMenuEntry[] items, String inset, StringBuffer xml) {
		if (items != null) {
			int len = items.length;
			xml.append(inset + "<ContextMenuEntries>\n");

			for (int i = 0; i < len; i++) {

				xml.append(inset + "  <ContextMenuEntry>\n");
				xml.append(inset + "    <Seperator>" + items[i].isSeperator() + "</Seperator>\n");
				// The menu structure, text, command and icon go into CDATA sections, so their
				// characters are not parsed as markup.
				xml.append(inset + "    <MenuStructure><![CDATA[" + items[i].getMenuStructure() + "]]></MenuStructure>\n");
				if (!items[i].isSeperator()) {
					if (items[i].getIdentifiert() != null) {
						xml.append(inset + "    <ParameterIdentifier>" + items[i].getIdentifiert() + "</ParameterIdentifier>\n");
					}
					xml.append(inset + "    <Text><![CDATA[" + items[i].getText() + "]]></Text>\n");
					xml.append(inset + "    <Enabled>" + items[i].isEnabled() + "</Enabled>\n");
					if (items[i].getCommand() != null) {
						xml.append(inset + "    <Command><![CDATA[" + items[i].getCommand() + "]]></Command>\n");
					}
					if (items[i].getIcon() != null) {
						xml.append(inset + "    <Icon><![CDATA[" + items[i].getIcon() + "]]></Icon>\n");
					}
					xml.append(inset + "    <Width>" + items[i].getWidth() + "</Width>\n");
					xml.append(inset + "    <Height>" + items[i].getHeight() + "</Height>\n");
				}
				xml.append(inset + "  </ContextMenuEntry>\n");
			}
			xml.append(inset + "</ContextMenuEntries>\n");
		}
	}

	/**
	 * Quick search entries form a flat list, so this method does not recurse; each entry has
	 * exactly a name, translation and search option.
	 */
	private void generateXml(QuickSearchItemBean[] items, String inset, StringBuffer xml) {
		if (items != null) {
			int len = items.length;
			xml.append(inset + "<QuickSearchEntries>\n");

			for (int i = 0; i < len; i++) {

				xml.append(inset + "  <Entry>\n");
				xml.append(inset + "    <Name>" + items[i].getName() + "</Name>\n");
				xml.append(inset + "    <Translation>" + items[i].getTranslation() + "</Translation>\n");
				xml.append(inset + "    <SearchOption>" + items[i].getSearchOption() + "</SearchOption>\n");
				xml.append(inset + "  </Entry>\n");
			}
			xml.append(inset + "</QuickSearchEntries>\n");
		}
	}

	/**
	 * Calls callBrowserInstance with a null session bean and fixed arguments; any Throwable that
	 * reaches this point is printed to standard error.
	 */
	public static void main(String[] args) {
		try {
			SystemHelper sysHelper = new SystemHelper(null);
			sysHelper.callBrowserInstance("http://www.google.de", "800", "600", "Google", "10");
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
	}

	/**
	 * Ruft das Browserfenster auf und setzt die übergebene URL
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @param title
	 * @param tabNumber
	 */
	public void callBrowserInstance(String url, String width, String height, String title, String tabNumber) {
		try {
			Socket socket = getBrowserClientSocket();
			OutputStream outPS = socket.getOutputStream();
			// The message is a series of "-key=value" lines ending with "-action=show" and the
			// "<EOF>" marker, encoded with the platform default charset; nothing is read back.
			String content = "-url=" + url + "\n";
			content += "-title=" + title + "\n";
			content += "-width=" + width + "\n";
			content += "-height=" + height + "\n";
			content += "-tabNumber=" + tabNumber + "\n";
			content += "-action=show\n";
			content += "<EOF>";
			outPS.write(content.getBytes());
			outPS.flush();
			outPS.close();
			socket.close();
			System.err.println("Wrote to socket");
		} catch (Exception e) {
			System.err.println("Browser instance not available on port: " + sessionCacheBean.getBrowserClientPort());
		}
	}

	/**
	 * Liefert den Client Socket
	 * 
	 * @return
	 */
	private Socket getBrowserClientSocket() {
		// Handshake: it connects, sends "checkUser:<user>\n<EOF>" and reads one byte. Only a reply
		// of 1 leads to a fresh connection for the real command, because the handshake connection
		// is always closed. End of stream, any other byte or an error leaves the socket null and
		// triggers the launch below.
		Socket socket = null;
		try {
			socket = new Socket("localhost", sessionCacheBean.getBrowserClientPort());
			OutputStream outPS = socket.getOutputStream();
			try {
				outPS.write(("checkUser:" + sessionCacheBean.getUserName() + "\n<EOF>").getBytes());
				outPS.flush();
				ClientExecuteLog.log("checkUser: " + sessionCacheBean.getUserName() + ", " + sessionCacheBean.getBrowserClientPort());
				byte[] buffer = new byte[1];
				InputStream inPS = socket.getInputStream();
				ClientExecuteLog.log("Before read");
				int len = inPS.read(buffer);
				ClientExecuteLog.log("After read: " + len);
				outPS.close();
				inPS.close();
				socket.close();
				// Reset here so that a reply other than 1 falls through to launching the client.
				socket = null;
				if (len > 0) {
					ClientExecuteLog.log("checkUser: " + buffer[0]);
					if (buffer[0] == 1) {
						socket = new Socket("localhost", sessionCacheBean.getBrowserClientPort());
					}
				}
				ClientExecuteLog.log("Connected");
			} catch (Exception e) {
				ClientExecuteLog.log("error: " + e.getMessage());
				socket = null;
			}
		} catch (Exception e) {
			socket = null;
		}
		try {
			if (socket == null) {
				ClientExecuteLog.log("!!!!!! Got no socket !!!!!");
				File baseDir = new File(ClientExecuteConstants.getBasePath() + File.separator + "winclient");
				// The port is set to -1 before launching, so the wait loop below sees -1 until
				// another party stores the new port; the initialized flag is cleared too, which
				// lets keepBrowserAlive run again.
				sessionCacheBean.setBrowserClientPort(-1);
				sessionCacheBean.setBrowserInitialized(false);
				// The user name is URL-encoded as the second argument after "server", and the
				// process runs with the winclient directory as its working directory.
				Process p = Runtime.getRuntime().exec(new String[] { "cmd", "/c", ClientExecuteConstants.getBasePath() + File.separator + "winclient\\WindowsBrowserClient.exe", "server", URLEncoder.encode(sessionCacheBean.getUserName(), "UTF-8") }, null, baseDir);
				// Both output pipes of the child are drained in the background so that a full pipe
				// cannot block the process.
				StreamThread st1 = new StreamThread(p.getErrorStream());
				st1.start();
				StreamThread st2 = new StreamThread(p.getInputStream());
				st2.start();
				// This method never sets the port itself, so the loop polls every 100 ms until
				// something else stores a port other than -1, or until the started process ends.
				while (sessionCacheBean.getBrowserClientPort() == -1 && p.isAlive()) {
					System.err.println("Waiting for port...");
					WaitThread wt = new WaitThread(100L);
					wt.doWait();
				}
				ClientExecuteLog.log("Port is open");
				// After a port appears, it waits one more second before connecting; if the process
				// ended while the port was still -1, the Socket constructor rejects the port, the
				// error is printed and null is returned.
				WaitThread wt = new WaitThread(1000L);
				wt.doWait();
				socket = new Socket("localhost", sessionCacheBean.getBrowserClientPort());
				ClientExecuteLog.log("Connected");
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		ClientExecuteLog.log("Got socket: " + socket);
		return socket;
	}

	/**
	 * Runs only while the initialized flag is false and sets it before connecting, so repeated
	 * calls send nothing. If getBrowserClientSocket has to launch the client, it clears the flag
	 * again, and the next call sends once more.
	 */
	public void keepBrowserAlive() {
		try {
			if (!sessionCacheBean.getBrowserInitialized()) {
				sessionCacheBean.setBrowserInitialized(true);
				Socket socket = getBrowserClientSocket();
				OutputStream outPS = socket.getOutputStream();
				ClientExecuteUtils ceu = new ClientExecuteUtils();
				String baseUrl = ceu.getCompleteSSOPortalUrl(sessionCacheBean);
				// The one-argument encode uses the platform default charset and turns "?" and "="
				// into "%3F" and "%3D", so the page path is appended as
				// "SSOKeepAlive.jsp%3Fa%3Db".
				String url = baseUrl + URLEncoder.encode("SSOKeepAlive.jsp?a=b");
				String content = "-action=keepAlive\n";
				content += "-url=" + url + "\n";
				content += "<EOF>";
				outPS.write(content.getBytes());
				outPS.flush();
				outPS.close();
				socket.close();
				System.err.println("Wrote to socket");
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Sends an "-action=init" message with the SSO startup window URL, then blocks the calling
	 * thread for ten seconds; it runs only once, until the initialized flag is cleared.
	 */
	private void initBrowserOld() throws Exception {
		if (!sessionCacheBean.getBrowserInitialized()) {
			sessionCacheBean.setBrowserInitialized(true);
			String url = sessionCacheBean.getServer() + "/roiwebui/roiwebui_module/SSOStartupWindow.jsp";
			Socket socket = getBrowserClientSocket();
			OutputStream outPS = socket.getOutputStream();
			String content = "-action=init\n";
			content += "-url=" + url + "\n";
			content += "<EOF>";
			outPS.write(content.getBytes());
			outPS.flush();
			outPS.close();
			socket.close();
			System.err.println("Wrote to socket");
			WaitThread wt = new WaitThread(10000L);
			wt.doWait();
		}
	}

	/**
	 * Reads the stream in 1024-byte chunks and discards them until end of stream; any read error
	 * simply ends the thread without being reported.
	 */
	public class StreamThread extends Thread {

		private InputStream is = null;

		public StreamThread(InputStream is) {
			this.is = is;
		}

		@Override
		public void run() {
			try {
				byte[] buffer = new byte[1024];
				int read = is.read(buffer);
				while (read >= 0) {
					read = is.read(buffer);
				}
			} catch (Exception e) {

			}
		}
	}
}
