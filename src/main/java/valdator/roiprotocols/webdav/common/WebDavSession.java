/*
 * Keeps per-client WebDAV login data: user name, password, the SessionController used for backend
 * calls, a URI, and a start folder for each servlet folder. The servlet path comes from the
 * request URI through extractServletPathFromUri, which keeps at most the first two path segments.
 * setStartFolder keeps only the first value stored for each servlet folder.
 */
package valdator.roiprotocols.webdav.common;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class WebDavSession {
	
	private String username = null;
	private String password = null;	
	private SessionController sessionController = null;
	private String uri = null;
	/**
	 * Maps servlet folder to start folder; Hashtable throws on null keys or values, so neither
	 * argument of setStartFolder may be null.
	 */
	private Hashtable<String, String> startFolderHash = new Hashtable<String, String>();

	public WebDavSession(String username, String password, SessionController sessionController) {
		this.username = username;
		this.password = password;		
		this.sessionController = sessionController;
	}
		
	public String getName() {
		return this.username;
	}
	public String getPassword() {
		return this.password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public SessionController getSessionController() {
		return this.sessionController;
	}
	public void setSessionController(SessionController sessionController) {
		this.sessionController = sessionController;
	}
	public String getUri() {
		return uri;
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public String getServletPath(HttpServletRequest req) {		
		return extractServletPathFromUri(req.getRequestURI());
	}	
	/**
	 * Returns null when no start folder was stored for this servlet folder.
	 */
	public String getStartFolder(String servletFolder) {
		String startFolder = startFolderHash.get(servletFolder);
		return startFolder;
	}

	public void setStartFolder(String startFolder, String servletFolder) {
		// The check and the put run under one lock, so if two threads race, only the first value
		// is kept; later calls never overwrite it.
		synchronized (startFolderHash) {
			if(! startFolderHash.containsKey( servletFolder ) ) {
				startFolderHash.put(servletFolder, startFolder);
			} 
		} 
	}
	
	/**
	 * Returns everything before the third '/', or the whole URI when it has exactly two.
	 * "/dav/folder/file" gives "/dav/folder", "/dav/x" gives "/dav/x", and "/dav" gives "".
	 */
	public static String extractServletPathFromUri(String uri) {
		String servletPath = "";
		
		int pos = 0;
		
		int colonCount = 0;
		
		// walks over the "/" in the uri, stopping after the third one
		while( (pos = uri.indexOf('/', pos)) != -1 ) {
			pos ++;
			
			if(++colonCount == 3)
				break;
		}
			
		if(colonCount >= 2) {
			// After a break, pos is just past the third '/', so stepping back one excludes that
			// slash.
			if(pos <= uri.length() && pos >= 0)
				pos--;
			else
				pos = uri.length();
			
			servletPath = uri.substring(0, pos);
		}
		
		return servletPath;
	}

}
