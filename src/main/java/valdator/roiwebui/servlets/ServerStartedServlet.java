/*
 * When the container initializes this servlet, it sets the system property
 * valdator.roi.server.Started to "true", marking the server as started.
 */
package valdator.roiwebui.servlets;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class ServerStartedServlet extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		System.setProperty("valdator.roi.server.Started", "true");
	}
}
