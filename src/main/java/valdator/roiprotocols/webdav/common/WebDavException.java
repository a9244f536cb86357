package valdator.roiprotocols.webdav.common;

/**
 * Ends a WebDAV request with an HTTP status (WebDavServlet sends it with WebDavStatus's text and
 * the info, when there is one).
 */
public class WebDavException extends Exception
{
	private static final long serialVersionUID = 1L;

	private int status;

	private String info = "";

	public WebDavException(int status)
	{
		super("WebDAV status " + status);
		this.status = status;
	}

	public WebDavException(int status, String info)
	{
		this(status);
		setInfo(info);
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * Never null: "" when there is no info.
	 */
	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info == null ? "" : info;
	}
}
