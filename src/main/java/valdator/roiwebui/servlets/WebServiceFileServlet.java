/*
 * Serves file upload and download over HTTP by turning request parameters into request beans for
 * `NgFSWebService`. `doPost` hands every POST to `doGet`, so both verbs behave the same. Action
 * "upload" passes the request body to `uploadFile` and answers with the resulting object id.
 * Action "download" passes the response stream and response object so the service writes the file
 * itself. A service error key, or any other action, becomes a 400 response.
 */
package valdator.roiwebui.servlets;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileResponseBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileResponseBean;
import valdator.roi.interfaces.webservices.server.NgFSWebService;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is for file upload / download with webservices
 * 
 * usage: ...?objectId=(750 | NULL)&objectFullPath=(Path | NULL)&action=[download|upload]&wsSessionId=(WebService SessionId)[&targetFormat=format]
 * 
 *
 */
public class WebServiceFileServlet extends HttpServlet {
	
	/**
	 * Shared counter behind `getUniqueId`; starting at 100 makes the first returned id 101.
	 */
	public static long uniqueId = 100;
	
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String objectId = request.getParameter("objectId");
		String objectFullPath = request.getParameter("objectFullPath");
		String action = request.getParameter("action");
		String wsSessionId = request.getParameter("wsSessionId");
		String transId = request.getParameter("transactionId");
		if ( "upload".equals(action) ) {
			String folderId = request.getParameter("folderId");
			String folderFullPath = request.getParameter("folderFullPath");
			String name = request.getParameter("name");

			// NG-Filesystem: upload file
			UploadFileRequestBean requestBean = new UploadFileRequestBean();
			ObjectLookupBean destFolder = null;
			ObjectLookupBean updateObject = null;
			// The destination folder is looked up by id when `folderId` is given, otherwise by
			// full path; with neither, the folder bean stays null.
			if ( folderId!=null || folderFullPath!=null ) {
				destFolder = new ObjectLookupBean();
				if ( folderId!=null ) {
					// A non-numeric id makes `new Long` throw `NumberFormatException`, which
					// leaves `doGet` uncaught.
					destFolder.setObjectId(new Long(folderId));
				} else {
					destFolder.setFullPath(folderFullPath);
				}
			}
			// Same id-before-path choice for the object to update; it stays null when neither
			// `objectId` nor `objectFullPath` is given.
			if ( objectId!=null || objectFullPath!=null ) {
				updateObject = new ObjectLookupBean();
				if ( objectId!=null ) {
					updateObject.setObjectId(new Long(objectId));
				} else {
					updateObject.setFullPath(objectFullPath);
				}
			}
			requestBean.setDestinationFolder(destFolder);
			requestBean.setObject(updateObject);
			requestBean.setName(name);
			requestBean.setWsSessionId(wsSessionId);
			requestBean.setTransactionId( transId );
			// The raw request body is the file content, so nothing else may read the input stream
			// before the service does.
			requestBean.setInStream(request.getInputStream());
			NgFSWebService ws = new NgFSWebService();
			UploadFileResponseBean responseBean = ws.uploadFile(requestBean);
			// The 400 message joins the error key and log error with a comma.
			if ( responseBean.getErrorKey()!=null ) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST,
						responseBean.getErrorKey() + ", " + responseBean.getLogError());
			} else {
				// return ID from created or updated file
				OutputStream output = response.getOutputStream();
				// Writes the id followed by a newline, encoded with the platform default charset.
				output.write( (responseBean.getObjectId()+"\n").getBytes() );
				output.flush();
				output.close();
			}
		} else if ( "download".equals(action) ) {
			String targetFormat = request.getParameter("targetFormat");
			DownloadFileRequestBean dlRequestBean = new DownloadFileRequestBean();
			ObjectLookupBean fileObject = new ObjectLookupBean();
			// Unlike upload, a lookup bean is always built here; with no `objectId`, the full path
			// is used even if it is null.
			if ( objectId!=null ) {
				fileObject.setObjectId( new Long(objectId));
			} else {
				fileObject.setFullPath( objectFullPath );
			}
			dlRequestBean.setObject( fileObject );
			dlRequestBean.setTargetFormat(targetFormat);
			dlRequestBean.setWsSessionId( wsSessionId );
			dlRequestBean.setTransactionId( transId );
			// The service gets both the output stream and the response, so it can write the
			// content directly to the client.
			dlRequestBean.setOutStream(response.getOutputStream());
			dlRequestBean.setServletResponse( response );
			NgFSWebService ws = new NgFSWebService();
			DownloadFileResponseBean responseBean = ws.downloadFile(dlRequestBean);
			if ( responseBean.getErrorKey()!=null ) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST,
						responseBean.getErrorKey() + ", " + responseBean.getLogError());
			}
		} else {
			// A missing or unknown action gets a bare 400.
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
	}
	
	/**
	 * Static and synchronized, so concurrent callers are serialized on the class and each call
	 * gets the next value, e.g. 100 becomes 101.
	 */
	public static synchronized long getUniqueId() {
		uniqueId += 1;
		return uniqueId;
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
