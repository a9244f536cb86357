/*
 * Serves four request actions over HTTP, and POST requests go through the same dispatch as GET.
 * "createTemp" copies the request body into a temp file, records that file's parent directory in a
 * shared set and answers with the file's absolute path. "getTemp" streams a temp file back, named
 * either by numeric id or by a path whose parent directory must be in that set, so a path is
 * readable only after some createTemp put a file in the same directory. "upload" and "download"
 * turn request parameters into lookup and request beans, pass them to FilingService, and send any
 * returned error key as HTTP 400.
 */
package valdator.ngos.dynawebservices.server.services.filing;

import valdator.commons.utils.TempFile;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.filing.DownloadFileRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.DownloadFileResponseBean;
import valdator.ngos.dynawebservices.client.beans.filing.UploadFileRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.UploadFileResponseBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Implementation of the actual servlet which handles all uploads, downloads and 
 * the little utility for upload and download temp data ({@link #doGet(HttpServletRequest, HttpServletResponse)})</p>
 */
public class FilingServlet extends HttpServlet {
    
	/** Counter used by {@link #getUniqueId()} */
	public static long uniqueId = 100;

	/** Directories in which temp files handed out by "createTemp" reside */
	private static final Set<File> tempDirs = Collections.synchronizedSet(new HashSet<File>());

	/**
	 * <p>Handles the actions "createTemp" and "getTemp" for storing and reading temporary data
	 * as well as "upload" and "download" for up and downloading roi objects.</p>
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// The action parameter selects the branch, and a null or unknown value falls through to
		// the 400 at the end; the history, date and modifier parameters are read for every action
		// but only the upload branch uses them.
		String action = request.getParameter("action");

		// should the object be saved without creating a new history version? (parameter in request)
		
		String doNotMakeHistoryS = request.getParameter("doNotMakeHistory");
		boolean doNotMakeHistory = false;
		// Only a case-insensitive "true" turns history creation off; absence or any other value
		// keeps the default false.
		if (doNotMakeHistoryS != null && doNotMakeHistoryS.equalsIgnoreCase("true")) {
		    doNotMakeHistory = true;
		}

		// set last modify date and last modifier (parameter in request)
		
		String lastModifyDateS = request.getParameter("lastModifyDate");
		Date lastModifyDate = null;
		if (lastModifyDateS != null) {
		    // The date arrives as epoch milliseconds, e.g. "1000" is one second after the epoch; a
		    // non-numeric value throws NumberFormatException before any action runs.
		    lastModifyDate = new Date(new Long(lastModifyDateS).longValue());
		}
		String lastModifier = request.getParameter("lastModifier");
		
	    if (action != null && action.equals("createTemp")) {
			// Passes 24*60*60*1000 = 86,400,000, the number of milliseconds in a day, to TempFile.
			File tmpFile = TempFile.createTempFile(24*60*60*1000);
			// getTemp checks canonical parents against this set, so the directory must be stored
			// in the same canonical form; the synchronized set lets concurrent requests add and
			// check entries.
			tempDirs.add(tmpFile.getCanonicalFile().getParentFile());
			
			FileOutputStream fos = new FileOutputStream(tmpFile);
			byte buffer[] = new byte[10*1024];
			int read = -1;
			
			InputStream is = request.getInputStream();
			
			// Copies the body in 10 KB chunks until read returns -1 at end of stream.
			while ((read = is.read(buffer)) >= 0) {
				fos.write(buffer, 0, read);
			}
			fos.close();
			
			OutputStream os = response.getOutputStream();
			// The reply is the absolute path plus a newline, which a client can send back as
			// tmpFile to getTemp.
			os.write((tmpFile.getAbsolutePath()+"\n").getBytes());
			os.flush();
			os.close();
			return;
		}

	    if (action != null && action.equals("getTemp")) {
	    	String tFile = request.getParameter("tmpFile");
	    	String delAfterLoad = request.getParameter("deleteAfterDownload");
	    	InputStream is = null;
	    	File tmpFile = null;

	    	// tmpFile is either a temp file id or an absolute file path
	    	long id = -1;
	    	try { 
	    		// Any value that parses as a long is taken as a temp file id; anything else,
	    		// including null, leaves id at -1 and is treated as a path, and so is the literal
	    		// "-1".
	    		id = Long.parseLong(tFile);
	    	} catch (Exception ex) { }
	    	
	    	if (id != -1) {
	    		is = TempFile.getTempFileStreamById(""+id);
	    	} else {
	    		tmpFile = new File(tFile).getCanonicalFile();
	    		// A path is served only if its canonical parent was recorded by createTemp;
	    		// canonicalising first resolves "..", so "/tmp/x/../etc/f" is checked against
	    		// "/tmp/etc".
	    		if (!tempDirs.contains(tmpFile.getParentFile())) {
	    			response.sendError(HttpServletResponse.SC_FORBIDDEN);
	    			return;
	    		}
	    		is = new FileInputStream(tmpFile);
	    	}
			OutputStream os = response.getOutputStream();
			byte buffer[] = new byte[10*1024];
			int read = -1;
			
			// Copies the file to the response in 10 KB chunks; this branch does not close the
			// response stream.
			while ((read = is.read(buffer)) >= 0) {
				os.write(buffer, 0, read);
			}
			is.close();
			// Deletion uses tmpFile, which is set only in the path branch; for an id lookup
			// tmpFile is null, the exception from delete() is caught, and nothing is deleted.
			if (delAfterLoad != null && delAfterLoad.equals("true")) {
				try {
					tmpFile.delete();
				} catch (Exception ex) { /*ignore*/ }
			}
			return;
	    }
	    
		// These identify the object, the web service session and the transaction for both upload
		// and download.
		String objectId = request.getParameter("objectId");
		String objectFullPath = request.getParameter("objectFullPath");
		String wsSessionId = request.getParameter("wsSessionId");
		String transId = request.getParameter("transactionId");

		if (action != null && action.equals("upload")) {
			String folderId = request.getParameter("folderId");
			String folderFullPath = request.getParameter("folderFullPath");
			String name = request.getParameter("name");

			UploadFileRequestBean requestBean = new UploadFileRequestBean();
			ObjectLookupBean destFolder = null;
			ObjectLookupBean updateObject = null;

			// if folderId or folderFullPath is set a destinationFolder will be created
			if (folderId != null || folderFullPath != null) {
				destFolder = new ObjectLookupBean();
				
				// A folder id wins over a full path when both are given; new Long throws
				// NumberFormatException on a non-numeric id.
				if (folderId != null) {
					destFolder.setObjectId(new Long(folderId));
				} else {
					destFolder.setFullPath(folderFullPath);
				}
			}
			
			// if we have a objectId or objectFullPath value which contains the object which should be changed a upload object will be created
			if (objectId != null || objectFullPath != null) {
				updateObject = new ObjectLookupBean();
				
				// As with the folder, the id is preferred over the path; when neither is sent the
				// request bean carries a null object.
				if (objectId != null) {
					updateObject.setObjectId(new Long(objectId));
				} else {
					updateObject.setFullPath(objectFullPath);
				}
			}
			
			// Either lookup bean may be null here when its parameters were absent.
			requestBean.setDestinationFolder(destFolder);
			requestBean.setObject(updateObject);
			requestBean.setName(name);
			requestBean.setWsSessionId(wsSessionId);
			requestBean.setTransactionId(transId);
			
			InputStream is = request.getInputStream();
			// The raw request body is handed over as the file content; the servlet itself does not
			// read it.
			requestBean.setInStream(is);
			
			requestBean.setServiceMethod("uploadFile");
			requestBean.setDoNotMakeHistory(doNotMakeHistory);
			requestBean.setLastModifyDate(lastModifyDate);
			requestBean.setLastModifier(lastModifier);

			FilingService ws = new FilingService();
			UploadFileResponseBean responseBean = null;
			try {
				// Any Throwable from the service is only logged to stderr, leaving responseBean
				// null.
				responseBean = ws.uploadFile(requestBean);
			} catch(Throwable t){
				t.printStackTrace(System.err);
			}
			// An error key is sent as 400 with the key and the log error joined by ", "; otherwise
			// the response bean's object id is written as one line.
			if (responseBean.getErrorKey() != null) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, responseBean.getErrorKey() + ", " + responseBean.getLogError());
			} else {
				OutputStream output = response.getOutputStream();
				output.write((responseBean.getObjectId() + "\n").getBytes());
				output.flush();
				output.close();
			}
		} else if (action != null && action.equals("download")) {
			String targetFormat = request.getParameter("targetFormat");
			DownloadFileRequestBean dlRequestBean = new DownloadFileRequestBean();
			ObjectLookupBean fileObject = new ObjectLookupBean();
			// Download uses the id when present, otherwise the path, which is null if neither
			// parameter was sent.
			if (objectId != null) {
				fileObject.setObjectId(new Long(objectId));
			} else {
				fileObject.setFullPath(objectFullPath);
			}
			
			dlRequestBean.setObject(fileObject);
			dlRequestBean.setTargetFormat(targetFormat);
			dlRequestBean.setWsSessionId(wsSessionId);
			dlRequestBean.setTransactionId(transId);
			// The service gets the servlet's output stream and the response itself, so any file
			// body is written by FilingService rather than by this method.
			dlRequestBean.setOutStream(response.getOutputStream());
			dlRequestBean.setServletResponse(response);
			dlRequestBean.setServiceMethod("downloadFile");
			
			FilingService ws = new FilingService();
			DownloadFileResponseBean responseBean = null;
			try {
				responseBean = ws.downloadFile(dlRequestBean);
			} catch(Throwable t){
				t.printStackTrace(System.err);
			}
			// The error is sent after the service ran; sendError throws IllegalStateException if
			// the response was already committed.
			if (responseBean.getErrorKey() != null) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, responseBean.getErrorKey() + ", " + responseBean.getLogError());
				return;
			}
		} else {
			// Reached for a null or unrecognised action.
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

    /**
     * Returns the next unique id.
     * @return a unique long
     */
    public static synchronized long getUniqueId() {        
        // Pre-increments under the class lock, so the first call returns 101 and concurrent
        // callers get distinct values as long as uniqueId is changed only here.
        return ++uniqueId;
    }

	/** 
	 * @see #doGet(HttpServletRequest, HttpServletResponse) 
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Parameters and the body stream are read exactly as in GET.
		doGet(request, response);
	}
}
