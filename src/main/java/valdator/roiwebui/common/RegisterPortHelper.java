/*
 * Reads per-user client ports from a named cache. Each entry's key is the upper-cased user name,
 * an underscore and an ip part, and its value is the port as a string. Both lookups return -1 when
 * no entry is found.
 */
package valdator.roiwebui.common;

import valdator.commons.cache.GenericCache;

import javax.servlet.http.HttpServletRequest;

public class RegisterPortHelper {
	
	

	/**
	 * Both getPort overloads call this method, so they use the same cache name and settings.
	 */
	public static GenericCache getClientExecutePortCache() {
		GenericCache cache = GenericCache.getInstance("ClientExecute.Ports", Integer.MAX_VALUE, 60000, 10*60000);
		return cache; 
	}
	
	public static int getPort(String userName, String ip) {
		System.out.println("ClientExecute, get Port start");
		GenericCache cache = getClientExecutePortCache();
		String portS = (String) cache.get(userName.toUpperCase() + "_" + ip);
		System.out.println("ClientExecute, get Port: " + userName.toUpperCase() + "_" + ip + "=" + portS);
		int port = -1;
		if (portS != null) {
			port = Integer.parseInt(portS);
		}
		return port;
	}

	public static int getPort(HttpServletRequest request) {
		try {
			GenericCache cache = getClientExecutePortCache();
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			String userName = login.getSessionController().getLoginUser().getName();
			// The ip part is the fixed string shown, so only entries stored under that form are
			// found. Any exception, such as a missing login, is printed and yields -1.
			String ip = "FAKE";
			String portS = (String) cache.get(userName.toUpperCase() + "_" + ip);
			System.out.println("ClientExecute, get Port: " + userName.toUpperCase() + "_" + ip + "=" + portS);
			int port = -1;
			if (portS != null) {
				port = Integer.parseInt(portS);
			}
			return port;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return -1;
		}
	}
	
	
}
