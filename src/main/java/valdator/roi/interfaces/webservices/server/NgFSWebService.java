package valdator.roi.interfaces.webservices.server;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileResponseBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileResponseBean;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * File up- and download for the web service clients (WebServiceFileServlet): the web service
 * session (wsSessionId) gives the session; errors come back as error key and log text.
 */
public class NgFSWebService {

	private GlobalObjectClientBean lookup(SessionController sessionController, ObjectLookupBean lookup) throws Exception {
		if (lookup == null) {
			return null;
		}
		GlobalObjectClientBean go = lookup.getObjectId() != null ? sessionController.getGlobalObjectById(lookup.getObjectId())
				: sessionController.findGlobalObjectByPath(lookup.getFullPath());
		if (go == null) {
			ExceptionUtils.handleException("Object not found: " + (lookup.getObjectId() != null ? "" + lookup.getObjectId() : lookup.getFullPath()),
					"valdator.roi.remote.exception.ObjectNotFound", 100);
		}
		return go;
	}

	/**
	 * stores the stream as new content of the object, or as a new file in the destination folder.
	 */
	public UploadFileResponseBean uploadFile(UploadFileRequestBean requestBean) {
		UploadFileResponseBean responseBean = new UploadFileResponseBean();
		RoiTransactionHandler rth = null;
		try {
			SessionController sessionController = SessionController.getWebServiceSessionController(requestBean.getWsSessionId());
			rth = new RoiTransactionHandler();
			rth.begin();
			GlobalObjectClientBean object = lookup(sessionController, requestBean.getObject());
			if (object != null) {
				if (!(object instanceof ContentInterface)) {
					ExceptionUtils.handleException("Object has no content: " + object.getId(), "valdator.roi.remote.exception.NotAllowed", 20);
				}
				((ContentInterface) object).setContent(requestBean.getInStream());
			} else {
				FolderObjectClientBean folder = (FolderObjectClientBean) lookup(sessionController, requestBean.getDestinationFolder());
				if (folder == null) {
					ExceptionUtils.handleException("No destination folder", "valdator.roi.remote.exception.DestinationFolderNotFound", 103);
				}
				FileObjectSessionFacade facade = new FileObjectSessionFacade(sessionController);
				facade.setDestinationFolder(folder);
				facade.setClassnameFromDestinationFolder(true);
				facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
				facade.setContentStream(requestBean.getInStream());
				object = facade.create();
			}
			rth.end();
			rth = null;
			responseBean.setObjectId(object.getId());
		} catch (Exception e) {
			setError(e, responseBean);
		} finally {
			abort(rth);
		}
		return responseBean;
	}

	/**
	 * writes the content of the file into the output stream of the request.
	 */
	public DownloadFileResponseBean downloadFile(DownloadFileRequestBean requestBean) {
		DownloadFileResponseBean responseBean = new DownloadFileResponseBean();
		try {
			SessionController sessionController = SessionController.getWebServiceSessionController(requestBean.getWsSessionId());
			GlobalObjectClientBean object = lookup(sessionController, requestBean.getObject());
			if (!(object instanceof FileObjectClientBean)) {
				ExceptionUtils.handleException("Object is no file: " + object.getId(), "valdator.roi.remote.exception.NotAllowed", 20);
			}
			FileObjectClientBean file = (FileObjectClientBean) object;
			FormatObjectClientBean format = file.getFormat();
			String targetFormat = requestBean.getTargetFormat();
			if (targetFormat != null && targetFormat.length() > 0 && (format == null || !targetFormat.equalsIgnoreCase(format.getExtension()))) {
				ExceptionUtils.handleException("Format " + targetFormat + " not available for " + file.getName(),
						"valdator.roi.remote.exception.NotImplemented", 3);
			}
			if (requestBean.getServletResponse() != null) {
				if (format != null && format.getMimeType() != null) {
					requestBean.getServletResponse().setContentType(format.getMimeType());
				}
				requestBean.getServletResponse().setHeader("Content-Length", "" + file.getContentSize());
			}
			InputStream is = file.getContentStream();
			OutputStream os = requestBean.getOutStream();
			try {
				byte[] buf = new byte[65536];
				int len;
				while (is != null && (len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.flush();
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (Exception e) {
			setError(e, responseBean);
		}
		return responseBean;
	}

	private static void setError(Exception e, Object responseBean) {
		String key = e instanceof RoiException ? ((RoiException) e).getErrorKey() : "valdator.roi.remote.exception.Exception";
		if (responseBean instanceof UploadFileResponseBean) {
			((UploadFileResponseBean) responseBean).setErrorKey(key);
			((UploadFileResponseBean) responseBean).setLogError(e.getMessage());
		} else {
			((DownloadFileResponseBean) responseBean).setErrorKey(key);
			((DownloadFileResponseBean) responseBean).setLogError(e.getMessage());
		}
	}

	private static void abort(RoiTransactionHandler rth) {
		if (rth != null) {
			try {
				rth.abort();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
