/*
 * Serves a repository object's content over HTTP, locating it from the part of the request URI
 * that follows the servlet path. doGet picks a session: the browser login, credentials from the
 * request header through AuthUtil, or a web-service session named by wsSessionId. getPath then
 * parses the URI into a UrlFileInfoBean holding an id, a relative path or a full path, plus an
 * optional conversion format. sendFile streams the document, converting it first when a format is
 * requested. A session opened from header credentials is disconnected after the response unless it
 * is the guest login.
 */
package valdator.roiwebui.servlets;

import valdator.commons.string.StringUtils;
import valdator.documentservice.server.common.ConvertParameter;
import valdator.documentservice.server.common.DocumentServiceUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.editmasks.actionforms.EditMaskNoAccessActionForm;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RoiDownloadServlet extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Answers 401 with a Basic challenge when a guest login finds nothing, 404 when any other
	 * login finds nothing, and otherwise sends the file. A RoiException, thrown directly or as the
	 * cause, redirects to the error page only if its key has a translation; other failures are
	 * rethrown as ServletException.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			boolean isGuestLogin = false;
			boolean disConnectAfterWork = false;
			boolean responseSent = false;
			String convertTo = null;
			// pdfView=true forces a PDF conversion; otherwise a format suffix parsed from the URI
			// may set one below.
			if (request.getParameter("pdfView") != null
					&& request.getParameter("pdfView").equalsIgnoreCase("true")) {
				convertTo = "PDF";
			}
			boolean nameCheck = false;
			if (request.getParameter("nameCheck") != null
					&& request.getParameter("nameCheck").equalsIgnoreCase(
							"true")) {
				nameCheck = true;
			}
			AuthUtil au = new AuthUtil();
			// A login obtained from the header counts as guest when its hash code equals the
			// shared guest login's; only non-guest logins are marked for disconnection after the
			// response.
			if (!login.isConnected()) {
				login = au.checkAuthentificationHeader(request);
				if (AuthUtil.guestLogin != null
						&& login.hashCode() == AuthUtil.guestLogin.hashCode()) {
					isGuestLogin = true;
				} else {
					disConnectAfterWork = true;
				}
			}
			SessionController sessionController = login.getSessionController();
			UrlFileInfoBean infoBean = getPath(sessionController, request);
			if (infoBean == null) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
			// A format from the request parameter takes precedence over one parsed from the URI
			// suffix.
			if (convertTo == null && infoBean.getConvertTo() != null) {
				convertTo = infoBean.getConvertTo();
			}
			GlobalObjectClientBean gocb = null;
			// isConnected is called only as a probe: if the web-service session's controller
			// throws, the login's own controller is kept.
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
			try {
				// Three lookup modes, chosen by what getPath filled in: an id plus a relative
				// path, an id alone, or a full path.
				if (infoBean.getId() != null) {
					if (infoBean.getRelPath() != null) {
						GlobalObjectClientBean goTmp = sessionController
								.getGlobalObjectById(new Long(infoBean.getId()));
						// openDirect=true returns the object with that id itself; otherwise the
						// relative path is resolved from the object's first parent folder, or from
						// the object itself when it has no parents.
						if (request.getParameter("openDirect") != null
								&& request.getParameter("openDirect").equals(
										"true")) {
							gocb = goTmp;
						} else {
							FolderObjectClientBean[] parent = goTmp
									.getParents();
							if (parent == null) {
								gocb = goTmp;
							} else {
								gocb = sessionController
										.findGlobalObjectByPath(parent[0],
												infoBean.getRelPath());
							}
						}
					} else {
						gocb = sessionController.getGlobalObjectById(new Long(
								infoBean.getId()));
					}
				} else {
					gocb = sessionController.findGlobalObjectByPath(infoBean
							.getFullPath());
				}
				// The name in the bean is set only through setRelPath, so with nameCheck an
				// id-only or full-path lookup also ends as not found.
				if (gocb != null && nameCheck
						&& !gocb.getName().equalsIgnoreCase(infoBean.getName())) {
					gocb = null;
				}
			} catch (Exception e) {
				// Any lookup failure, including a non-numeric id, is treated as not found.
				gocb = null;
			}
			if (isGuestLogin && gocb == null) {
				if (isGuestLogin) {
					response.setHeader("WWW-Authenticate",
							"Basic realm=\"ROI WebUI authentification\"");
					response.sendError(401, "");
					responseSent = true;
				} else if (!isGuestLogin) {
					response.sendError(403);
					responseSent = true;
				} else {
					response.sendError(404);
					responseSent = true;
				}
			}
			if (!responseSent) {
				if (gocb == null && !isGuestLogin) {
					if (!responseSent) {
						response.sendError(404);
					}
				} else {
					sendFile(gocb, response, convertTo, request);
				}
			}
			if (disConnectAfterWork) {
				try {
					login.disconnect();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// Only one level of cause is unwrapped to find a RoiException.
			Exception ex = e;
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
					// getText returning the key itself means there is no translation; in that case
					// nothing further is written to the response.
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
		}
	}

	/**
	 * Only documents are sent; any other object gets 400. Content comes from the repository
	 * stream, or from the converted file when convertTo is set, in which case that file's length
	 * replaces the stored size.
	 */
	private void sendFile(GlobalObjectClientBean gocb,
			HttpServletResponse response, String convertTo,
			HttpServletRequest request) throws Exception, IOException {
		InputStream is = null;
		String tmpName = null;
		try {
			if (gocb.getSessionController().isDocument(gocb)) {
				ContentInterface contentInterface = (ContentInterface) gocb;
				is = contentInterface.getContentStream();
				String filename = gocb.getName();
				String contentType = "";
				FormatObjectClientBean format = contentInterface.getFormat();
				Long docSize = new Long(contentInterface.getContentSize());
				long modifyTime = gocb.getLastModifyDate().getTime();
				if (format != null) {
					contentType = format.getMimeType();
				}
				if (convertTo != null) {
					format.getExtension();
					// The last extension is replaced by the format, e.g. "report.docx" with "PDF"
					// becomes "report.PDF", served as "application/PDF".
					contentType = "application/" + convertTo;

					if (filename.lastIndexOf(".") != -1) {
						filename = filename.substring(0,
								filename.lastIndexOf("."));
					}
					filename = filename + "." + convertTo;

					// The finally block deletes a file with this name, built from the session id
					// and the object id; the file that gets streamed is the one returned by
					// convertObject.
					tmpName = "tmpconvert_"
							+ gocb.getSessionController().getSessionId() + "_"
							+ contentInterface.getId();
					File outFile = new File(tmpName);
					DocumentServiceUtils documentService = new DocumentServiceUtils();
					ConvertParameter convertParameter = new ConvertParameter(
							gocb.getSessionController(), gocb, convertTo);
					try {
						outFile = documentService.convertObject(convertParameter);
					} catch (Throwable t) {
						t.printStackTrace(System.err);
						throw new Exception("Error converting Document", t);
					}
					// If the converted file does not exist, the stream is left null, which leads
					// to the "not able" page below.
					if (outFile.exists()) {
						is = new FileInputStream(outFile);
						docSize = new Long(outFile.length());
					} else {
						is = null;
					}
				}
				if (is != null) {
					String sForceDownload = request
							.getParameter("forceDownload");
					boolean forceDownload = (sForceDownload != null && sForceDownload
							.equalsIgnoreCase("true")) ? true : false;
					if (forceDownload) {
						// filename*=utf-8'' expects percent-encoding, but URLEncoder encodes
						// spaces as '+', so they are rewritten: "my file.pdf" becomes
						// "my%20file.pdf".
						response.setHeader("Content-Disposition",
								"attachment; filename*=utf-8''"
										+ URLEncoder.encode(filename, "UTF-8")
												.replaceAll("\\+", "%20"));
						// Each setHeader replaces the previous Content-Type, so only
						// "application/download" is sent.
						response.setHeader("Content-Type",
								"application/force-download");
						response.setHeader("Content-Type",
								"application/octet-stream");
						response.setHeader("Content-Type", "application/download");
						response.setHeader("Content-Description",
								"File Transfer");
					} else {
						response.setContentType(contentType);
						response.setHeader("Content-Disposition",
								"inline; filename*=utf-8''"
										+ URLEncoder.encode(filename, "UTF-8")
												.replaceAll("\\+", "%20"));
					}
					response.setHeader("Content-Length", docSize.toString());
					response.setDateHeader("Last-Modified", modifyTime);
					OutputStream out = response.getOutputStream();
					// Copies in 2048-byte chunks until read returns -1, writing only the i bytes
					// actually read.
					byte[] buffer = new byte[2048];
					int i = 0;
					while ((i = is.read(buffer, 0, 2048)) != -1) {
						out.write(buffer, 0, i);
					}
					is.close();
					out.close();

				} else {
					// A failed conversion forwards to the no-access page with the pdfview message
					// key; missing content without a conversion gets 400.
					if (convertTo != null) {
						{
							EditMaskNoAccessActionForm actionForm = new EditMaskNoAccessActionForm();
							actionForm
									.setMessage("valdator.roiwebui.pdfview.NotAble");

							request.setAttribute("EditMaskNoAccessActionForm",
									actionForm);
							String uri = "/roiwebui_module/EditMaskNoAccess.jsp";
							RequestDispatcher rd = getServletContext()
									.getRequestDispatcher(uri);
							rd.forward(request, response);
						}

					} else {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					}
				}
				is = null;
			} else {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		} finally {
			// Cleanup errors are ignored so they cannot hide the outcome of the transfer.
			try {
				if (tmpName != null) {
					File f = new File(tmpName);
					f.delete();
					f = null;
				}
			} catch (Exception e) {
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

	private UrlFileInfoBean getPath(SessionController sessionController,
			HttpServletRequest request) {
		UrlFileInfoBean infoBean = new UrlFileInfoBean();

		String contextPath = request.getContextPath();
		String servletName = request.getServletPath();
		String requestURI = request.getRequestURI();
		String servletPath = contextPath + servletName;
		String sRet = null;

		// path without information about download servlet
		sRet = requestURI.substring(servletPath.length());

		if (sRet.lastIndexOf("/:") >= 0) {
			// objects has an id
			sRet = sRet.substring(sRet.lastIndexOf("/:") + 2);
			infoBean.setId(sRet);
		} else {
			StringUtils stringUtils = new StringUtils();
			String id = stringUtils.getStringFromPos(sRet, "/", 2);
			id = URLDecoder.decode(id).replace("\\\\", "//");
			if (id.startsWith("uuid://")) {
				String uuid = id.substring(7);
				// The first object with that UUID supplies the id; on any failure the bean stays
				// empty.
				try {
					GlobalObjectClientBean obj = sessionController
							.getGlobalObjectsByUUID(uuid)[0];
					infoBean.setId("" + obj.getId());
				} catch (Exception e) {
				}
			} else {
				try {
					// Parsing is used only as a numeric test. The relative path drops the first
					// id.length()+2 characters of the decoded remainder, e.g. "/5/sub/a.txt" with
					// id "5" gives "sub/a.txt".
					new Long(id);
					infoBean.setId(id);
					sRet = URLDecoder.decode(sRet);
					infoBean.setRelPath(sRet.substring(id.length() + 2));
				} catch (Exception e) {
					infoBean.setFullPath(sRet);
				}
			}
		}
		return infoBean;
	}

	/**
	 * Either id (with an optional relPath) or fullPath is set; name and convertTo are derived only
	 * in setRelPath.
	 */
	private class UrlFileInfoBean {
		private String id = null;
		private String relPath = null;
		private String fullPath = null;
		private String convertTo = null;
		private String name = null;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getRelPath() {
			return relPath;
		}

		public void setRelPath(String relPath) {
			this.relPath = relPath;

			// The name is the last segment: relPath "sub/a.docx:PDF" yields name "a.docx",
			// convertTo "PDF" and relPath "sub/a.docx".
			name = relPath.substring(relPath.lastIndexOf("/") + 1);
			// a trailing ":<format>" on the name requests a conversion
			if (name.indexOf(":") != -1) {
				convertTo = name.substring(name.lastIndexOf(":") + 1);
				name = name.substring(0, name.lastIndexOf(":"));
				this.relPath = this.relPath.substring(0,
						relPath.lastIndexOf(":"));
			}
		}

		public String getFullPath() {
			return fullPath;
		}

		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}

		public String getConvertTo() {
			return convertTo;
		}

		public String getName() {
			return name;
		}

	}

}
