package valdator.commons.string;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

/**
 * Conversions between strings, streams and byte arrays; without a charset UTF-8 is used, so
 * that {@link #toString(InputStream)} reads what {@link #toStream(String)} wrote.
 */
public class StringConverterUtils
{
  public static final String DEFAULT_CHARSET = "UTF-8";

  /**
   * The string's bytes (UTF-8) as a stream; null gives an empty stream.
   */
  public static InputStream toStream(String s)
  {
    try
    {
      return toStream(s, DEFAULT_CHARSET);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public static InputStream toStream(String s, String charset) throws UnsupportedEncodingException
  {
    return new ByteArrayInputStream(s == null ? new byte[0] : s.getBytes(charset));
  }

  /**
   * Reads the stream to its end (UTF-8) and closes it.
   */
  public static String toString(InputStream is) throws IOException
  {
    return toString(is, DEFAULT_CHARSET);
  }

  /**
   * Reads the stream to its end and closes it; null gives null.
   */
  public static String toString(InputStream is, String charset) throws IOException
  {
    if (is == null)
      return null;
    return new String(toByteArray(is), charset);
  }

  /**
   * The exception with its stack trace.
   */
  public static String toString(Throwable t)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  /**
   * Reads the stream to its end and closes it.
   */
  public static byte[] toByteArray(InputStream is) throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try
    {
      pipe(is, bos);
    }
    finally
    {
      is.close();
    }
    return bos.toByteArray();
  }

  /**
   * Copies the stream to its end into the output stream (neither is closed).
   */
  public static long pipe(InputStream is, OutputStream os) throws IOException
  {
    byte[] buffer = new byte[8192];
    long total = 0;
    int read;
    while ((read = is.read(buffer)) != -1)
    {
      os.write(buffer, 0, read);
      total += read;
    }
    return total;
  }

  /**
   * The strings with the separator between them.
   */
  public static String join(String[] parts, String separator)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parts.length; i++)
    {
      if (i > 0)
        sb.append(separator);
      sb.append(parts[i]);
    }
    return sb.toString();
  }
}
