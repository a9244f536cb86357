/*
 * Records the client-execute port for a web-service session's user in the shared cache from
 * RegisterPortHelper. The port is stored under the user's name, a matching userName parameter and
 * every alias that UserManager returns. A request with an unknown wsSessionId changes nothing, and
 * no response body is written in either case.
 */
package valdator.roiwebui.servlets;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roiwebui.common.RegisterPortHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegisterClientExecuteServlet extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String wsSessionId = request.getParameter("wsSessionId");
			String action = request.getParameter("action");
			String userName = request.getParameter("userName");
			String port = request.getParameter("port");

			SessionController sessionController = SessionController.getWebServiceSessionController(wsSessionId);

			if (sessionController != null) {
			
				sessionController.isConnected(true);
	
				String user = sessionController.getCredential().getUserName();
	
				UserManager um = new UserManager(sessionController);
				String[] aliases = um.getAliases(user);
	
				ArrayList users = new ArrayList();
				users.add(user);
				// The extra name is added only when it equals the login user ignoring case, and
				// keys are upper-cased, so it maps to the same key again.
				if (userName != null && userName.equalsIgnoreCase(user)) {
					users.add(userName);
				}
	
				if (aliases != null) {
					for (int i = 0; i < aliases.length; i++) {
						users.add(aliases[i]);
					}
				}
	
				GenericCache gc = RegisterPortHelper.getClientExecutePortCache();
	
				// Every key uses this fixed suffix: user "admin" gives "ADMIN_FAKE".
				String ip = "FAKE";
	
				// A missing action parameter makes this throw, and the outer catch only prints it.
				// Actions other than register and refresh are ignored.
				if (action.equals("register")) {
					for (int i = 0; i < users.size(); i++) {
						String key = ((String) users.get(i)).toUpperCase() + "_" + ip;
						System.out.println("Register Client Port: " + key + ", port: " + port);
						gc.remove(key);
						gc.put(key, port);
					}
				} else if (action.equals("refresh")) {
					for (int i = 0; i < users.size(); i++) {
						String key = ((String) users.get(i)).toUpperCase() + "_" + ip;
						System.out.println("Refresh Client Port: " + key + ", port: " + port);
						// Refresh writes only when the key is absent or holds a different port,
						// whereas register always replaces the entry.
						if (gc.contains(key)) {
							String p = (String) gc.get(key);
							if (!p.equals(port)) {
								gc.remove(key);
								gc.put(key, port);
							}
						} else {
							gc.put(key, port);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

}
