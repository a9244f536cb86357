/*
 * Builds one combined stylesheet per HTTP session from every StyleSheetControlBean the
 * configurator returns. It substitutes the ${NoCache} placeholder, caches the result in the
 * session attribute UserStyleSheet and streams it as text/css. Later requests in the same session
 * skip the build and stream the cached string.
 */
package valdator.roiwebui.servlets;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.pagecontrol.beans.StyleSheetControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.StyleSheetControllerConfigurator;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DynamicCssLoaderServlet extends HttpServlet {
	
	public void init(ServletConfig config) throws ServletException {
		super.init(config);		
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String userStyleSheet = (String) WebHelper.getSession(request).getAttribute("UserStyleSheet");
		
		if (userStyleSheet == null) {
			System.err.println("Creating mandator style sheet."); 
			
			// read all css files and join them
			StyleSheetControllerConfigurator configurator = null;
			try {
				// A failing configurator is reported as an IOException that carries only its
				// message.
				configurator = new StyleSheetControllerConfigurator(request);				
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			Hashtable allStyles = configurator.getAllStyleSheetControlBeans();
			StringBuffer userStyleSheetBuffer = new StringBuffer();
			// Beans are joined in Hashtable enumeration order, which does not follow insertion
			// order.
			Enumeration styles = allStyles.elements();
			while (styles.hasMoreElements()) {
				userStyleSheetBuffer.append(((StyleSheetControlBean) styles.nextElement()).getStyleSheet());
			}
			
			// replace placeholders
			String noCache = "";
			try {
				SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
				// If the session controller cannot be obtained, the placeholder is replaced with
				// an empty string, and that version stays cached for the rest of the session.
				noCache = "nocache=" + sessionController.getSessionId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// replaceAll takes a regex, so the dollar sign and braces are escaped; ${NoCache}
			// becomes, for example, nocache=<session id>.
			userStyleSheet = userStyleSheetBuffer.toString().replaceAll("\\$\\{NoCache\\}", noCache);
	        WebHelper.getSession(request).setAttribute("UserStyleSheet", userStyleSheet);
		}
		
		// stream css to client
		InputStream input = StringConverterUtils.toStream(userStyleSheet);
		response.setContentType("text/css");
		response.setDateHeader("Last-Modified", new java.util.Date().getTime());
	    response.setHeader("Content-Disposition", "inline; filename=dynamicstyles.css");
	    OutputStream out = response.getOutputStream();
	    int bufLen = 1024;
	    byte[] buffer = new byte[bufLen];
	    // read returns the number of bytes read, or -1 at the end, so only the filled part of the
	    // 1024-byte buffer is written.
	    for (int i = 0; (i = input.read(buffer, 0, bufLen)) != -1;) {
	      out.write(buffer, 0, i);
	    }
	    input.close();
	    out.close();
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
	
}
