package valdator.agceptit.dynawebservices.server.soap.servlets;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The SOAP request with the body CustomRPCRouterServlet rewrote: its input stream and content
 * length replace the original ones, everything else is the original request's.
 */
public class CustomSoapHttpServletRequest extends HttpServletRequestWrapper
{
	private ServletInputStream servletInputStream;
	private long contentSize;

	public CustomSoapHttpServletRequest(HttpServletRequest request, ServletInputStream servletInputStream, long contentSize)
	{
		super(request);
		this.servletInputStream = servletInputStream;
		this.contentSize = contentSize;
	}

	public ServletInputStream getInputStream()
	{
		return this.servletInputStream;
	}

	public int getContentLength()
	{
		return (int) this.contentSize;
	}

	public long getContentLengthLong()
	{
		return this.contentSize;
	}
}
