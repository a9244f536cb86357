package valdator.commons.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Simple HTTP calls: GET and POST, answers as stream or text.
 */
public class HTTPUtils
{
  /** ms for connecting and reading, 0: none */
  private int timeout = 0;

  public HTTPUtils()
  {
  }

  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  private HttpURLConnection open(String url, String method) throws IOException
  {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setRequestMethod(method);
    conn.setConnectTimeout(timeout);
    conn.setReadTimeout(timeout);
    conn.setUseCaches(false);
    return conn;
  }

  private static InputStream response(HttpURLConnection conn) throws IOException
  {
    int code = conn.getResponseCode();
    if (code >= 400)
      throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + ": " + conn.getURL());
    return conn.getInputStream();
  }

  private static String readText(InputStream is) throws IOException
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int read;
      while ((read = is.read(buffer)) != -1)
        bos.write(buffer, 0, read);
      return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
    finally
    {
      is.close();
    }
  }

  /**
   * GET: the answer's body as stream (to be closed by the caller).
   */
  public InputStream sendGetRequest(String url) throws IOException
  {
    return response(open(url, "GET"));
  }

  /**
   * POST without body: the answer's body as stream (to be closed by the caller).
   */
  public InputStream sendPostRequest(String url) throws IOException
  {
    HttpURLConnection conn = open(url, "POST");
    conn.setDoOutput(true);
    conn.setFixedLengthStreamingMode(0);
    conn.getOutputStream().close();
    return response(conn);
  }

  /**
   * GET: the answer's body as text (UTF-8).
   */
  public String sendRequest(String url) throws IOException
  {
    return readText(sendGetRequest(url));
  }

  /**
   * POSTs the stream (length bytes) as body; the answer's body as text (UTF-8).
   */
  public String sendStream(InputStream is, long length, String url) throws IOException
  {
    return readText(sendGetStream(is, length, url, null));
  }

  /**
   * POSTs the stream (length bytes) as body with the given headers; the answer's body as stream
   * (to be closed by the caller).
   */
  public InputStream sendGetStream(InputStream is, long length, String url, Map<?, ?> headers) throws IOException
  {
    HttpURLConnection conn = open(url, "POST");
    conn.setDoOutput(true);
    // a stream, not a form: the receiving servlet must not read the body as form parameters
    conn.setRequestProperty("Content-Type", "application/octet-stream");
    if (headers != null)
    {
      for (Map.Entry<?, ?> e : headers.entrySet())
        conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
    }
    if (length >= 0)
      conn.setFixedLengthStreamingMode(length);
    else
      conn.setChunkedStreamingMode(8192);
    OutputStream os = conn.getOutputStream();
    try
    {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = is.read(buffer)) != -1)
        os.write(buffer, 0, read);
    }
    finally
    {
      os.close();
    }
    return response(conn);
  }
}
