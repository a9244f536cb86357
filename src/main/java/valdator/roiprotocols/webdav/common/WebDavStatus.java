package valdator.roiprotocols.webdav.common;

import java.util.Hashtable;

/**
 * The reason phrases of the HTTP and WebDAV (RFC 4918) status codes.
 */
public class WebDavStatus
{
	private static Hashtable<Integer, String> statusTexts = new Hashtable<Integer, String>();

	static
	{
		statusTexts.put(100, "Continue");
		statusTexts.put(102, "Processing");
		statusTexts.put(200, "OK");
		statusTexts.put(201, "Created");
		statusTexts.put(202, "Accepted");
		statusTexts.put(204, "No Content");
		statusTexts.put(206, "Partial Content");
		statusTexts.put(207, "Multi-Status");
		statusTexts.put(301, "Moved Permanently");
		statusTexts.put(302, "Moved Temporarily");
		statusTexts.put(304, "Not Modified");
		statusTexts.put(400, "Bad Request");
		statusTexts.put(401, "Unauthorized");
		statusTexts.put(403, "Forbidden");
		statusTexts.put(404, "Not Found");
		statusTexts.put(405, "Method Not Allowed");
		statusTexts.put(409, "Conflict");
		statusTexts.put(411, "Length Required");
		statusTexts.put(412, "Precondition Failed");
		statusTexts.put(413, "Request Entity Too Large");
		statusTexts.put(415, "Unsupported Media Type");
		statusTexts.put(416, "Requested Range Not Satisfiable");
		statusTexts.put(422, "Unprocessable Entity");
		statusTexts.put(423, "Locked");
		statusTexts.put(424, "Failed Dependency");
		statusTexts.put(500, "Internal Server Error");
		statusTexts.put(501, "Not Implemented");
		statusTexts.put(502, "Bad Gateway");
		statusTexts.put(503, "Service Unavailable");
		statusTexts.put(507, "Insufficient Storage");
	}

	public static String getStatusText(int status)
	{
		String text = statusTexts.get(status);
		return text != null ? text : "Status " + status;
	}
}
