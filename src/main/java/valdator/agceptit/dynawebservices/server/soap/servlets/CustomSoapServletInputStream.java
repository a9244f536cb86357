package valdator.agceptit.dynawebservices.server.soap.servlets;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * The body of a SOAP request as CustomRPCRouterServlet rewrote it, handed to the router in place
 * of the request's own (already read) input stream.
 */
public class CustomSoapServletInputStream extends ServletInputStream
{
	private InputStream inputStream;
	private boolean finished = false;

	public CustomSoapServletInputStream(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	public int read() throws IOException
	{
		int b = this.inputStream.read();
		if (b == -1)
		{
			this.finished = true;
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		int count = this.inputStream.read(b, off, len);
		if (count == -1)
		{
			this.finished = true;
		}
		return count;
	}

	public int available() throws IOException
	{
		return this.inputStream.available();
	}

	public void close() throws IOException
	{
		this.inputStream.close();
	}

	public boolean isFinished()
	{
		return this.finished;
	}

	/**
	 * The body is held in memory, so it can always be read without blocking.
	 */
	public boolean isReady()
	{
		return true;
	}

	/**
	 * The router reads the body synchronously; non-blocking reading is not offered.
	 */
	public void setReadListener(ReadListener readListener)
	{
		throw new IllegalStateException("CustomSoapServletInputStream is read synchronously");
	}
}
