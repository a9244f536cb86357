package valdator.agceptit.dynawebservices.server.soap.servlets;

import valdator.commons.server.ServiceUtils;
import valdator.commons.string.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.soap.server.http.RPCRouterServlet;

public class CustomRPCRouterServlet extends RPCRouterServlet {
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// && binds tighter than ||, so the request is handled when IsRemoteServer is set to
		// anything but "false", or else once the autoupdates have finished.
		String remoteServer = getInitParameter("IsRemoteServer");

		// Only handle requests on a remote server or once the autoupdates have finished
		if ((remoteServer != null) && (remoteServer.equalsIgnoreCase("false") == false) || (ServiceUtils.autoupdateFinished())) {

			StringUtils stringUtils = new StringUtils();
			String soapXml = stringUtils.streamToString(req.getInputStream());

			// Modify stream
			int Pos = 1;
			String sTmp;

			// ===> Add a missing xsi:type to the soapenc:Array elements
			int len = soapXml.length();

			// Map the ns1 array types to the generic SOAP-ENC:Array type
			soapXml = soapXml.replaceAll("xsi:type=\"ns1:[a-zA-z0-9_]*Array\"", "xsi:type=\"SOAP-ENC:Array\"");

			// Pos counts matches from the start, so it advances whether or not a match was
			// rewritten.
			while ((sTmp = stringUtils.getStringFrommTrenner(soapXml, "<soapenc:Array", "\">", Pos)) != null) {
				Pos++;
				if (sTmp.indexOf("xsi:type") == -1) {
					String newTmp = sTmp.substring(0, sTmp.indexOf(" "));
					newTmp = newTmp + " xsi:type=\"soapenc:Array\" ";
					newTmp = newTmp + sTmp.substring(sTmp.indexOf(" ") + 1);
					soapXml = stringUtils.strReplace(soapXml, sTmp, newTmp);
				}
			}

			// ===> Nothing changed so far: add a missing xsi:type to other namespace-prefixed Array elements
			if (len == soapXml.length()) {
				Pos = 1;
				while ((sTmp = stringUtils.getStringFrommTrenner(soapXml, ":Array ", "arrayType=", Pos)) != null) {
					Pos++;
					if (sTmp.indexOf("xsi:type") == -1) {
						// Takes the prefix between the last space and the last colon, e.g. " ns2:"
						// gives "ns2", inserting xsi:type="ns2:Array" before it.
						String type = sTmp.substring(sTmp.lastIndexOf(" ") + 1, sTmp.lastIndexOf(":"));
						String newTmp = stringUtils.strReplace(sTmp, " " + type + ":", " xsi:type=\"" + type + ":Array\" " + type + ":");
						soapXml = stringUtils.strReplace(soapXml, sTmp, newTmp);
					}
				}
			}

			// Set new content length: the bytes stringToStream writes (platform encoding)
			long contentSize = soapXml.getBytes().length;

			// Set input stream
			InputStream inputStream = stringUtils.stringToStream(soapXml);
			CustomSoapServletInputStream servletInputStream = new CustomSoapServletInputStream(inputStream);
			// The body was already consumed into soapXml, so the router must read the rewritten
			// text through this wrapper.
			CustomSoapHttpServletRequest requestWrapper = new CustomSoapHttpServletRequest(req, servletInputStream, contentSize);

			// Call original method
			super.doPost(requestWrapper, res);
		} else {
			System.err.println("CustomRPCRouterServlet is not ready yet, autoupdates have not finished");
			res.sendError(500);
		}
	}
}
