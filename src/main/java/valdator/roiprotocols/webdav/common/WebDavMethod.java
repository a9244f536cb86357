package valdator.roiprotocols.webdav.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One WebDAV method (PROPFIND, PUT, LOCK, ...) run by WebDavServlet for a request; the session is
 * null for OPTIONS, which runs without a login.
 */
public interface WebDavMethod
{
	public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException;
}
