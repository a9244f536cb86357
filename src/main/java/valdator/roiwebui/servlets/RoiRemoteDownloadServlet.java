/*
 * Fetches a document from another server listed in the repository metadata and passes it on to the
 * client. doGet logs into that server's dynawebservices endpoint with the current user's name and
 * password. It builds a wsfiling download URL from pathOrId and the optional showAs target format,
 * copies the remote response into a temporary file, then streams that file through sendFile. The
 * finally block logs out of the remote session and deletes the temporary file, whether or not the
 * transfer succeeded.
 */
package valdator.roiwebui.servlets;

import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutRequestBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.metadb.interfaces.MetaDbWebServiceAccessorImpl;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.commons.http.HTTPUtils;
import valdator.commons.utils.TempFile;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RoiRemoteDownloadServlet extends HttpServlet {

	private static RoiWebUILogin guestLogin = null;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Error handling mirrors the local download servlet but catches Throwable: a RoiException with
	 * a translated key redirects to the error page, anything else becomes a ServletException.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		LoginResponseBean loginResponseBean = null;
		MetaDb remoteMetaDb = null;
		File tmpFile = null;
		DynaWebservicesCall wsCall = null;
		
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			boolean responseSent = false;

			String showAs = request.getParameter("showAs");

			SessionController sessionController = login.getSessionController();

			// A reachable web-service session replaces the login's controller; if its isConnected
			// probe throws, the original controller stays.
			if (request.getParameter("wsSessionId") != null) {
				WebServiceUtils wsu = new WebServiceUtils();
				WebServiceSessionBean wsb = wsu.getWebServiceSession(request
						.getParameter("wsSessionId"));
				if (wsb != null) {
					SessionController wsSessionController = (SessionController) wsb
							.getAttribute("SessionController");
					try {
						wsSessionController.isConnected();
						sessionController = wsSessionController;
					} catch (Exception e) {
					}
				}
			}
			
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String address = getServerAddress(metaDb, request
					.getParameter("remoteServer"));

			LoginRequestBean loginRequestBean = new LoginRequestBean();
			// The current session's own user name and password are reused for the remote login.
			loginRequestBean.setUserName(sessionController.getLoginUser()
					.getName());
			loginRequestBean
					.setPassWord(sessionController.getCredential().getPassWord());
			wsCall = new DynaWebservicesCall(address + "/dynawebservices/call");
			loginResponseBean = wsCall.login(null, loginRequestBean);
			
			String wsSessionId = loginResponseBean.getWsSessionId();
			// Points a MetaDb instance at the remote server's web service, using the session id
			// just obtained.
			MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
			mdbEnv.setParameter("wsSessionId", wsSessionId);
			mdbEnv.setParameter("webServiceUrl", address
					+ "/dynawebservices/call");
			mdbEnv
					.setParameter(
							"valdator.agceptit.metadb.JavaInterface",
							MetaDbWebServiceAccessorImpl.class.getName());
			remoteMetaDb = MetaDb.getInstance(mdbEnv);
			
			String download = address + "/dynawebservices/wsfiling?"
					+ "action=download&wsSessionId=" + wsSessionId;
			Long id = null;
			String pathOrId = request.getParameter("pathOrId");
			// A numeric pathOrId is sent as objectId, anything else as a URL-encoded
			// objectFullPath, e.g. "42" gives "&objectId=42" and "/a b" gives
			// "&objectFullPath=%2Fa+b".
			try {
				id = new Long(pathOrId);
			} catch (Exception e) {
			}
			if (id != null) {
				download += "&objectId=" + id;
			} else {
				download += "&objectFullPath="
						+ URLEncoder.encode(pathOrId);
			}
			if (showAs != null) {
				download += "&targetFormat=" + showAs;
			}
			HTTPUtils httpUtils = new HTTPUtils();
			InputStream inStream = httpUtils.sendGetRequest(download);
			// The whole remote body is written to disk before anything is sent, so Content-Length
			// can be the file's length.
			tmpFile = TempFile.createTempFile(2000000L);
			FileOutputStream fos = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[2048];
			int i = 0;
			while ((i = inStream.read(buffer, 0, 2048)) != -1) {
				fos.write(buffer, 0, i);
			}
			fos.close();
			inStream.close();
			// The file name is nameOrId plus the showAs extension, e.g. "report" and "pdf" give
			// "report.pdf"; the MIME type is looked up from that name and falls back to
			// application/octet-stream on any failure.
			String name = request.getParameter("nameOrId");
			if (showAs != null) {
				name += "." + showAs;
			}
			String mimeType = "application/octet-stream";
			try {
				mimeType = sessionController.getFormatByFileName(name)
						.getMimeType();
			} catch (Exception e) {

			}
			sendFile(tmpFile, mimeType, name, response, request);
		} catch (Throwable e) {
			Throwable ex = e;
			if (ex.getCause() != null && ex.getCause() instanceof RoiException) {
				ex = (Exception) ex.getCause();
			}
			if (ex instanceof RoiException) {
				RoiException roiExc = (RoiException) ex;
				System.err.println("ErrorKey: " + roiExc.getErrorKey());
				try {
					String key = roiExc.getErrorKey();
					WebResourcesProperties props = WebResourcesProperties
							.getInstance();
					WebContext wContext = WebContext.getInstance(request);
					String msg = props.getText(wContext.getLocale(), key);
					if (msg != null && !msg.equals(key)) {
						HttpSession sess = WebHelper.getSession(request);
						sess.setAttribute("ErrorPageErrorMessage", msg);
						response.sendRedirect("/roiwebui/roiwebui_module/ErrorPage.jsp");
					}
				} catch (Exception e1) {
					e1.printStackTrace(System.err);
				}
			} else {
				throw new ServletException(ex);
			}
		} finally {
			try {
				// Logout is attempted only if the login returned a response; its errors are
				// ignored, as are those from deleting the temporary file.
				if (loginResponseBean != null) {
					LogoutRequestBean  logoutRequestBean = new LogoutRequestBean ();
					wsCall.logout(loginResponseBean.getWsSessionId(), logoutRequestBean);
				}
			} catch (Throwable e) {
			}
			try {
				if (tmpFile != null) {
					tmpFile.delete();
				}
			} catch (Throwable e1) {
			}
		}
	}

	public String getServerAddress(MetaDb metaDb, String serverName)
			throws Throwable {
		String key = "MAIN_SERVER_MANAGEMENT/" + serverName;

		String address = metaDb.getSimplePropertyValue(
				key + "/Protocol")[0]
				+ "://"
				+ metaDb.getSimplePropertyValue(
						key + "/ServerAddress")[0]
				+ ":"
				+ metaDb.getSimplePropertyValue(
						key + "/ServerPort")[0];
		return address;
	}

	/**
	 * Last-Modified is the current time, and the name goes into Content-Disposition in plain
	 * URL-encoded form.
	 */
	private void sendFile(File file, String mimeType, String name,
			HttpServletResponse response, HttpServletRequest request)
			throws Exception, IOException {
		InputStream is = null;
		try {
			is = new FileInputStream(file);

			if (is != null) {
				response.setHeader("Content-Length", "" + file.length());
				response.setContentType(mimeType);
				response.setDateHeader("Last-Modified", (new Date()).getTime());
				response.setHeader("Content-Disposition", "inline; filename="
						+ URLEncoder.encode(name));

				OutputStream out = response.getOutputStream();
				byte[] buffer = new byte[2048];
				int i = 0;
				while ((i = is.read(buffer, 0, 2048)) != -1) {
					out.write(buffer, 0, i);
				}
				is.close();
				out.close();
			}
			is = null;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * POST is handled exactly like GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}
}
