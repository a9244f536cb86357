/*
 * Answers a WebDAV MKCOL by creating a folder named by getObjectName() inside the request's parent
 * folder and recording it in the path cache under the full request path. It opens no
 * RoiTransactionHandler; the creation goes through a FolderObjectSessionFacade with
 * setWithTransaction(true).
 */
package valdator.roiprotocols.webdav.method;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkcolMethod extends AbstractWebDavMethod {

	public MkcolMethod() {
		methodName = "WebDAV MKCOL ";
	}
	
	public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException {
		try {
			super.run(webDavSession, req, resp);
			
			String fullPath = getObjectName();
			
			int length = req.getContentLength();
			// Any request body is refused with 415; an absent body reports a length of -1 and
			// passes.
			if (length > 0) {
				throw new WebDavException(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
			}

			FolderObjectClientBean parentFolder = getParentFolder();
			// A missing parent yields 409 and an existing item of the same name 405, both before
			// anything is created.
			if (parentFolder == null) {
				throw new WebDavException(HttpServletResponse.SC_CONFLICT);
			}
			
			if (parentFolder.getItem(fullPath) != null) {
				throw new WebDavException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			}

			FolderObjectSessionFacade facade = new FolderObjectSessionFacade(session.getSessionController());
			facade.setWithTransaction(true);
			facade.setDestinationFolder(parentFolder);
			facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fullPath);
			GlobalObjectClientBean clientBean = facade.create();
			// The cache entry is keyed by the full path, not by the bare name used to create the
			// folder.
			fillInCache(clientBean, getFullPath());
			resp.setStatus(HttpServletResponse.SC_CREATED);
		} catch (Exception e) {
			if (e instanceof WebDavException) {
				throw (WebDavException) e;
			}
			System.out.println(methodName + "Error");
			e.printStackTrace(System.out);
			throw new WebDavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
