/*
 * Answers a WebDAV MOVE by renaming or relocating the source object to the Destination path, which
 * is taken from the parsed header and prefixed with the session's start folder. When both paths
 * are equal nothing changes and the response is still 201. Otherwise an existing destination is
 * deleted first, subject to the Overwrite header, and the source is then either handed to
 * ReuseFileHandler within its own folder or moved between folders. The path cache is updated at
 * each step, and the change runs in one transaction with the delete timeout, aborted in finally
 * unless rth.end() is reached.
 */
package valdator.roiprotocols.webdav.method;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roiprotocols.common.ReuseFileHandler;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MoveMethod extends AbstractWebDavMethod {

	public MoveMethod() {
		methodName = "WebDAV MOVE ";
	}
	
	public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException {
		RoiTransactionHandler rth = null;
		String msg = "";
		int status = HttpServletResponse.SC_CREATED;
		try {
			super.run(webDavSession, req, resp);
			parseHeader();

    		// hDestination is filled by parseHeader, which must run first.
    		String destinationPath = hDestination;
    		destinationPath = session.getStartFolder(session.getServletPath(req)) + destinationPath;
    		
			String sourceFullPath = getFullPath();
			
			GlobalObjectClientBean sourceObject = getGlobalObjectByPath(sourceFullPath);
			
			if (!destinationPath.equals(sourceFullPath)) {
				rth = new RoiTransactionHandler(TransactionProperties.getDeleteTransactionTimeout());
				rth.begin();
				GlobalObjectClientBean destObject = getGlobalObjectByPath(destinationPath);
				String destinationParentFolderPath = null;
				FolderObjectClientBean destinationFolder = null;
				
				if (destObject != null) {
					// Overwriting needs an explicit Overwrite header: if it is absent the request
					// gets 403, and a false hOverwrite gets 412.
					if (stOverwrite != ST_DEFINED) {
						msg = "Overwrite Flag in request header not defined.";
						System.out.println(methodName + msg);
						throw new WebDavException(HttpServletResponse.SC_FORBIDDEN, msg);
					}
					if (!hOverwrite) {
						System.out.println("Move: "+sourceFullPath+" to "+destinationPath+": "+destObject.getAnyFolderPath());
						throw new WebDavException(HttpServletResponse.SC_PRECONDITION_FAILED, "The resource cannot be overwritten.");
					}
					// Replacing an existing folder reports 204; replacing a file keeps 201.
					if (destObject.getIsFolder()) {
						status = HttpServletResponse.SC_NO_CONTENT;
					}
					
					destinationParentFolderPath = getParentFolderPathFromFullPath(destinationPath);
					destinationFolder = (FolderObjectClientBean) getGlobalObjectByPath(destinationParentFolderPath);
					
					// The destination is deleted through a definition that names its parent folder
					// and carries the system options below, and its cache entry is then dropped.
					SuperObjectClientBeanDefinition def = destObject.getNewDefinition(session.getSessionController());
					def.setSystemOption("parentFolderOfDeleteObject", destinationFolder);
					def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
					destObject.delete(def);
			    	deleteFromCache(destinationPath);
				}
				// When no destination existed, its parent folder has not been looked up yet.
				if (destinationFolder == null) {
					destinationParentFolderPath = getParentFolderPathFromFullPath(destinationPath);
					destinationFolder = (FolderObjectClientBean) getGlobalObjectByPath(destinationParentFolderPath);
				}
				if (destinationFolder == null) {
					msg = "Destination folder \"" + destinationParentFolderPath + "\" not found.";
					System.out.println(methodName + msg);
					throw new WebDavException(HttpServletResponse.SC_FORBIDDEN, msg);
				}
				
				// The source is checked only after any destination deletion; throwing here leaves
				// rth set so finally aborts.
				if (sourceObject == null) {
					msg = "Source resource \"" + sourceFullPath + "\" not found.";
					System.out.println(methodName + msg);
					throw new WebDavException(HttpServletResponse.SC_FORBIDDEN, msg);
				}
				
				String sourceParentFolderPath = getParentFolderPathFromFullPath(sourceFullPath);
				FolderObjectClientBean sourceParentFolder = (FolderObjectClientBean) getGlobalObjectByPath(sourceParentFolderPath);
				
				// Ids are compared as long values because comparing the Long objects with == would
				// test identity.
				if (sourceParentFolder.getId().longValue() == destinationFolder.getId().longValue()) {  
				  	ReuseFileHandler rfh = new ReuseFileHandler(session.getSessionController());
				  	String fromName = getObjectNameFromFullPath(sourceFullPath);
				  	String toName = getObjectNameFromFullPath(destinationPath);
			  		String fromPath = sourceParentFolderPath;
			  		String toPath = destinationParentFolderPath;
			  		
		  			// When moveFile returns null the object is renamed here and cached under the
		  			// new path; a returned path instead causes the source, the destination and
		  			// that path to be dropped from the cache.
		  			String copiedFullPath = rfh.moveFile(fromPath, toPath, fromName, toName);
		  			if (copiedFullPath == null) {
		    	    	sourceObject.setName(getObjectNameFromFullPath(destinationPath));
		    	    	deleteFromCache(sourceFullPath);
						fillInCache(sourceObject, destinationPath);
		  			} else {
						deleteFromCache(sourceFullPath);
						deleteFromCache(destinationPath);
		    	    	deleteFromCache(copiedFullPath);
		  			}
				} 
				else { //nicht im gleichen Folder
					// Across folders the object is renamed, removed from its old parent, added to
					// the new one, and leaveAcl is called with the destination folder's ACL.
					sourceObject.setName(getObjectNameFromFullPath(destinationPath));
					sourceParentFolder.removeItem(sourceObject);
					destinationFolder.addItem(sourceObject);
					sourceObject.leaveAcl(destinationFolder.getAcl(), null);
					
					deleteFromCache(sourceFullPath);
					fillInCache(sourceObject, destinationPath);
				}

				rth.end();
				rth = null;
	    	}
	    	resp.setStatus(status);
		} catch (Exception e) {
			if (e instanceof WebDavException) {
				throw (WebDavException) e;
			}
			System.out.println(methodName + "Error");
			e.printStackTrace(System.out);
			throw new WebDavException(HttpServletResponse.SC_FORBIDDEN);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e) {
				}
			}
		}
	}
}
