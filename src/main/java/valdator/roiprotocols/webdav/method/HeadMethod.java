/*
 * Answers a WebDAV HEAD by resolving the requested path and, for objects with content, setting the
 * same Content-Type, ETag and Last-Modified headers that GET sends, but with no body. The
 * transaction covers only the lookup and is ended before the not-found check, so finally aborts it
 * only when the lookup itself fails.
 */
package valdator.roiprotocols.webdav.method;

import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavFormater;
import valdator.roiprotocols.webdav.common.WebDavSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HeadMethod extends AbstractWebDavMethod {

	public HeadMethod() {
		methodName = "WebDAV HEAD ";
	}
	
	public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException {
		RoiTransactionHandler rth = null;
		String msg = "";
		try {
			super.run(webDavSession, req, resp);
			String fullPath = getFullPath();
			
			rth = new RoiTransactionHandler();
			rth.begin();
			
			GlobalObjectClientBean clientBean = getGlobalObjectByPath(fullPath);
			rth.end();
			rth = null;
			
			if (clientBean == null) {
				resp.setHeader("href", fullPath);
				msg = "Resource \"" + fullPath + "\" not found.";
				System.out.println(methodName + msg);
				throw new WebDavException(HttpServletResponse.SC_NOT_FOUND, msg);
			}

			// Objects that do not implement ContentInterface get a bare 200 with no extra headers.
			resp.setStatus(HttpServletResponse.SC_OK);
			FormatObjectClientBean format = null;
			if (clientBean instanceof ContentInterface){
				ContentInterface contentInterface = (ContentInterface) clientBean;
				format = contentInterface.getFormat();				
				resp.addHeader("Content-Type", format.getMimeType());
				// Content-Length is sent as 0 rather than the stored content size.
				resp.addHeader("Content-Length", "0");
				
				WebDavFormater wddf = new WebDavFormater();
				resp.addHeader("ETag", wddf.getETagFromObject(clientBean, getParentFolder()));
				resp.addHeader("Last-Modified", wddf.formatDateType2(clientBean.getLastModifyDate()));
			}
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
