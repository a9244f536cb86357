/*
 * Answers WebDAV OPTIONS with fixed headers listing the supported methods, DAV compliance classes
 * 1 and 2 and byte-range support, with an empty body; it makes no call to the base run, no lookup
 * and no transaction.
 */
package valdator.roiprotocols.webdav.method;

import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OptionsMethod extends AbstractWebDavMethod {

	public OptionsMethod(){
		methodName = "WebDAV OPTIONS ";
	}

	public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException{
		resp.addHeader("Allow",         "COPY,DELETE,GET,MKCOL,PROPFIND,PROPPATCH,MOVE,OPTIONS,HEAD,LOCK,UNLOCK,PUT,POST");
		resp.addHeader("DAV",           "1, 2");
		resp.addHeader("MS-Author-Via", "DAV");
		resp.addHeader("Content-Type",  "text/plain");
		resp.addHeader("Content-Length","0");
		resp.addHeader("Accept-Ranges", "bytes");
		resp.addHeader("Connection",    "close");
	}
}
