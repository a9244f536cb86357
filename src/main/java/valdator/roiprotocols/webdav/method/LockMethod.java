/*
 * Answers a WebDAV LOCK: it builds a WebDavLockInfo from the Depth and Timeout headers, resolves
 * the target and, if the path does not exist but its parent folder does, creates a new file there
 * first. After checkLock the object is locked for the session, and the response carries a
 * Lock-Token header plus a prop/lockdiscovery XML body written by the lock info. All steps run in
 * one RoiTransactionHandler transaction that finally aborts unless rth.end() was reached.
 */
package valdator.roiprotocols.webdav.method;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavLockInfo;
import valdator.roiprotocols.webdav.common.WebDavSession;
import valdator.roiprotocols.webdav.common.WebDavXMLWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LockMethod extends AbstractWebDavMethod {
	// the default timeout in seconds
	private static final int DEFAULT_TIMEOUT= 3600;   //1 hour 
	//the maximum length of time the server is willing to accept for the lock duration
	private static final int MAX_TIMEOUT = 604800;  //7 days

	public LockMethod() {
		methodName = "WebDAV LOCK ";
    }

	public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException {
		RoiTransactionHandler rth = null;
		String msg = "";
		try {
			super.run(webDavSession, req, resp);
			String fullPath = getFullPath();

			rth = new RoiTransactionHandler();
			rth.begin();
			
			WebDavLockInfo lock = new WebDavLockInfo();
			
			// A Depth of exactly "0" gives depth 0, any other value INFINITY, and a missing header
			// a fixed default.
			String depthStr = req.getHeader("Depth");
			if (depthStr == null) {
				lock.setDepth(3);
			} else {
				if (depthStr.equals("0")) {
					lock.setDepth(0);
				} else {
					lock.setDepth(INFINITY);
				}
			}
			
			int lockDuration = DEFAULT_TIMEOUT;
			String lockDurationStr = req.getHeader("Timeout");
			if (lockDurationStr == null) {
				lockDuration = DEFAULT_TIMEOUT;
			} else {
				// Second-N takes the number after the seven-character prefix, e.g. Second-900
				// gives 900; a non-numeric N throws NumberFormatException here, which the outer
				// handler turns into 500.
				if (lockDurationStr.startsWith("Second-")) {
					lockDuration = new Integer(lockDurationStr.substring(7)).intValue();
				} else {
					if (lockDurationStr.equalsIgnoreCase("infinity")) {
						lockDuration=MAX_TIMEOUT; 
					} else {
						// A bare number is accepted too; any other unparsable text gets the
						// maximum.
						try {
							lockDuration =new Integer(lockDurationStr).intValue();
						} catch (NumberFormatException e) {
							lockDuration = MAX_TIMEOUT;
						}
					}
				}
				// Zero falls back to one hour and values above seven days are clamped, e.g.
				// Second-900000 becomes 604800.
				if (lockDuration == 0 ){ 
					lockDuration=DEFAULT_TIMEOUT;
				}
				if (lockDuration > MAX_TIMEOUT) {
					lockDuration=MAX_TIMEOUT;
				}
			}
			// Expiry is an absolute time in milliseconds; 604800 * 1000 still fits in an int.
			lock.setExpiresAt(System.currentTimeMillis() + (lockDuration * 1000));
			
			GlobalObjectClientBean clientBean = getGlobalObjectByPath(fullPath);
			
			// A missing target is created as a new file in the existing parent folder, with its
			// format chosen from the file name, so that it can be locked.
			if(clientBean == null){
				FolderObjectClientBean parentFolder = getParentFolder();
				if(parentFolder != null){
					String name = getObjectName();				
					FileObjectSessionFacade facade = new FileObjectSessionFacade(session.getSessionController());
				    facade.setWithTransaction(true);
				    facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
				    facade.setDestinationFolder(parentFolder);
				    facade.setFormat(session.getSessionController().getFormatByFileName(name));				
					clientBean = facade.create();
				}
			}
			
			// Without a parent folder nothing can be created, and the request fails with 403.
			if (clientBean == null){
				resp.setHeader("href", fullPath);
				msg = "Resource " + fullPath + " is not found";				
				System.out.println(methodName + msg);
				throw new WebDavException(HttpServletResponse.SC_FORBIDDEN, msg);
			}
			
			LockUtils lockUtils = new LockUtils();
			int status = 0;
			
			checkLock(request, clientBean, fullPath);			
			clientBean.lock(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION);
			status = HttpServletResponse.SC_OK;
			lock.addToken(clientBean);		

			if (status == HttpServletResponse.SC_OK) {
				lock.setOwner(clientBean.getOwner().getName());
			} 
			else {
				lock.setOwner(clientBean.getLastModifier().getName());
			}
			WebDavXMLWriter wdmsw = new WebDavXMLWriter(resp);
			wdmsw.startStatus(status);
	        if (status == HttpServletResponse.SC_OK){
				// The token is built from the object id, e.g. id 42 gives <opaquelocktoken:42>.
				resp.addHeader("Lock-Token", "<opaquelocktoken:" + clientBean.getId().longValue() + ">");
	        }
	        else {
	        	resp.addHeader("Connection", "close");
	        }
			wdmsw.writeStartEndTag("prop"				,wdmsw.getNamespaceDeclaration()	,0);
			wdmsw.writeStartEndTag("lockdiscovery"		,""									,0);
			lock.toXML(wdmsw, true);
			wdmsw.writeStartEndTag("lockdiscovery"		,""									,1);
			wdmsw.writeStartEndTag("prop"				,""									,1);
			wdmsw.endStatusOK();
			
			rth.end();
			rth = null;
		} catch (Exception e) {
			if (e instanceof WebDavException) {
				throw (WebDavException) e;
			}
			System.out.println(methodName + "Error");
			e.printStackTrace(System.out);
			throw new WebDavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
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
