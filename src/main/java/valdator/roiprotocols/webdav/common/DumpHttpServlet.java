/*
 * Prints a diagnostic dump of an HTTP request to standard output when the object is constructed.
 * The constructor runs six sections in a fixed order: arguments derived from the query string,
 * servlet init parameters, CGI-style server variables, headers, form parameters, and cookies. Each
 * section prints its heading, swallows its own exceptions, and ends with blank lines. A failing
 * section therefore leaves only its heading and does not stop the sections after it.
 */
package valdator.roiprotocols.webdav.common;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * Prints the contents of an HTTP request to standard output.
 */
public class DumpHttpServlet extends HttpServlet
{

	private static final long serialVersionUID = 718052010860597779L;
	
	/**
	 * Dumps arguments, init parameters, server variables, headers, form data
	 * and cookies of the given request.
	 * 
	 * @param _request
	 */
	public DumpHttpServlet(HttpServletRequest _request)
	{
		System.out.println("----- Dump Form Servlet ------\n");
		// The sections catch their own exceptions, so this outer catch only matters if a section's
		// heading or trailing print throws.
		try
		{
			dump_args( _request);
			dumpInitParams( _request);
			dump_server_variables( _request);
			dump_headers( _request);
			dumpFormData( _request);
			dumpCookies( _request);
		} catch (Exception exc)
		{

		}
		System.out.println("----- Dump Form Servlet end --\n");
	}

	/**
	 * Prints nothing between its heading and trailing newline when the request has no query
	 * string.
	 */
	private void dump_args(HttpServletRequest _request)
	{

		System.out.println("Arguments:\n");
		try
		{
			String qs = _request.getQueryString();
			if (qs != null)
			{
				String args = getArgs( _request);
				if (args != null)
				{
					int counter = 0;
					// StringTokenizer splits on whitespace only, so the '+' and '&' in the getArgs
					// result stay inside a single token.
					StringTokenizer st = new StringTokenizer(args);
					while (st.hasMoreElements())
					{
						System.out.print("args[");
						System.out.print(counter++);
						System.out.print("] = [");
						System.out.print((String) st.nextElement());
						System.out.print("]\n");
					}
				}
			}
		} catch (Exception exc)
		{

		} // catch
		System.out.print("\n");
	} // dump_args

	/**
	 * A null value is printed as "null" through string concatenation; println adds a second
	 * newline after the one appended here.
	 */
	private void dump_NPAIR(String key, String value) throws IOException
	{
		String line = key;
		line += " = [";
		line += value;
		line += "]\n";
		System.out.println(line);
	}

	private void dump_server_variables(HttpServletRequest _request) throws IOException
	{

		System.out.println("Server Variables:\n");
		try
		{
			dump_NPAIR("AUTH_TYPE", _request.getAuthType());
			dump_NPAIR("REQUEST_METHOD", _request.getMethod());
			dump_NPAIR("PATH_INFO", _request.getPathInfo());
			dump_NPAIR("PATH_TRANSLATED", _request.getPathTranslated());
			dump_NPAIR("QUERY_STRING", _request.getQueryString());
			dump_NPAIR("REQUEST_URI", _request.getRequestURI());
			dump_NPAIR("SCRIPT_NAME", _request.getServletPath());
			dump_NPAIR("SERVER_PROTOCOL", _request.getProtocol());
			dump_NPAIR("REMOTE_ADDR", _request.getRemoteAddr());
			dump_NPAIR("REMOTE_HOST", _request.getRemoteHost());
			// Prints the request scheme, for example "http" or "https", under this label.
			dump_NPAIR("HTTPS", _request.getScheme());
			dump_NPAIR("SERVER_NAME", _request.getServerName());
			dump_NPAIR("SERVER_PORT", String.valueOf(_request.getServerPort()));
		} catch (Exception exc)
		{

		} // catch
		System.out.println("\n");
	} // dump_server_variables

	private void dump_headers(HttpServletRequest _request) throws IOException
	{

		System.out.println("Headers:\n");
		try
		{
			Enumeration headers = _request.getHeaderNames();
			while (headers.hasMoreElements())
			{
				String key = (String) headers.nextElement();
				Enumeration values = _request.getHeaders(key);
				while (values.hasMoreElements())
				{
					dump_NPAIR(key, (String) values.nextElement());
				} // while
			} // while
		} catch (Exception exc)
		{

		} // catch
		System.out.println("\n");
	} // dump_headers

	protected void dumpInitParams(HttpServletRequest _request) throws IOException
	{

		System.out.println("Init Parameters:\n");
		try
		{
			// Runs during construction, so it depends on whatever getServletConfig returns at that
			// point; any exception leaves the section empty.
			ServletContext config = (ServletContext) getServletConfig();
			Enumeration e = config.getInitParameterNames();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String value = config.getInitParameter(key);
				dump_NPAIR(key, value);
			}
		} catch (Exception exc)
		{

		} // catch
		System.out.println("\n");
	} // dumpInitParams

	protected void dumpFormData(HttpServletRequest _request) throws IOException
	{

		System.out.println("Form Data:\n");
		try
		{
			System.out.println("method = " + _request.getMethod());
			System.out.println("content length = " + _request.getContentLength());
			Enumeration e = _request.getParameterNames();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String[] values = _request.getParameterValues(key);
				// getParameterValues returns one entry per occurrence, so "a=1&a=2" prints a(0) =
				// 1 and a(1) = 2.
				int length = values.length;
				for (int i = 0; i < length; i++)
				{
					System.out.print(key);
					System.out.print("(");
					System.out.print(i);
					System.out.print(") = ");
					System.out.print(values[i]);
					System.out.print("\n");
				} // for-length
			} // while
		} catch (Exception exc)
		{

		} // catch
		System.out.println("\n");
	} // dumpFormData

	protected final static void dumpCookies(HttpServletRequest _request) throws IOException
	{
		System.out.println("Cookies:\n");
		try
		{
			// The Servlet API returns null when the request has no cookies; the length access then
			// throws and the catch leaves the section empty.
			Cookie[] cookies = _request.getCookies();
			int length = cookies.length;
			for (int i = 0; i < length; i++)
			{
				System.out.print(cookies[i].getName());
				System.out.print(" = ");
				System.out.print(cookies[i].getValue());
				System.out.print("\n");
			} // for
		} catch (Exception exc)
		{

		} // catch
		System.out.println("\n");
	}

	/**
	 * Builds "servletPath+prefix" from the query string. For servlet path "/s": query "a" gives
	 * "/s+a"; query "x&y&k=v" gives "/s+x&y"; query "k=v" gives "/s". Any exception returns "".
	 */
	private String getArgs(HttpServletRequest request) throws IOException
	{
		try
		{
			String servletPath = request.getServletPath();
			String queryString = request.getQueryString();
			if (queryString == null)
			{
				return servletPath;
			}
			int index = queryString.indexOf((int) '=');
			if (index == -1)
			{
				// no '=' in the query string: append it completely
				StringBuffer buffer = new StringBuffer(servletPath.length() + queryString.length() + 1);
				buffer.append(servletPath);
				buffer.append('+');
				buffer.append(queryString);
				return buffer.toString();
			}
			String beforeEquals = queryString.substring(0, index);
			// Searches only the text before the first '=', so for "x&y&k=v" it finds the '&' at
			// index 3 and keeps "x&y".
			index = beforeEquals.lastIndexOf((int) '&');
			if (index == -1)
			{
				// no '&' before the first '=': no leading arguments
				return servletPath;
			}
			// append everything before the last '&' preceding the first '='
			StringBuffer prefixBuffer = new StringBuffer(servletPath.length() + index + 1);
			prefixBuffer.append(servletPath);
			prefixBuffer.append('+');
			prefixBuffer.append(queryString.substring(0, index));
			return prefixBuffer.toString();
		} catch (Exception e)
		{
			return "";
		}
	}
}
