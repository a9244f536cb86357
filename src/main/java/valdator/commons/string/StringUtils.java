package valdator.commons.string;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * String helpers: replacing, cutting out parts by delimiters and positions, streams, base64.
 */
public class StringUtils
{
  private static final char[] HEX = "0123456789abcdef".toCharArray();

  /** characters that are not allowed in file names */
  private static final String FILENAME_CHARS = "\\/:*?\"<>|";

  public StringUtils()
  {
  }

  /**
   * Replaces every occurrence of search in src (no regular expression).
   */
  public String strReplace(String src, String search, String replace)
  {
    if (src == null || search == null || search.length() == 0)
      return src;
    if (replace == null)
      replace = "";
    StringBuilder sb = new StringBuilder(src.length());
    int start = 0;
    int pos;
    while ((pos = src.indexOf(search, start)) >= 0)
    {
      sb.append(src, start, pos).append(replace);
      start = pos + search.length();
    }
    sb.append(src, start, src.length());
    return sb.toString();
  }

  /**
   * Same as {@link #strReplace(String, String, String)}.
   */
  public String str(String src, String search, String replace)
  {
    return strReplace(src, search, replace);
  }

  /**
   * Replaces the first occurrence of search in src (no regular expression).
   */
  public String strReplaceFirst(String src, String search, String replace)
  {
    if (src == null || search == null || search.length() == 0)
      return src;
    int pos = src.indexOf(search);
    if (pos < 0)
      return src;
    return src.substring(0, pos) + (replace == null ? "" : replace) + src.substring(pos + search.length());
  }

  /**
   * Replaces each character not allowed in a file name (\ / : * ? " < > | and control
   * characters) by '_'.
   */
  public String strReplaceToFilename(String name)
  {
    if (name == null)
      return null;
    StringBuilder sb = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (c < ' ' || FILENAME_CHARS.indexOf(c) >= 0)
        sb.append('_');
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Cuts leading and trailing blanks; null stays null.
   */
  public String strTrim(String s)
  {
    return strTrim(s, " ");
  }

  /**
   * Cuts the given characters at both ends; null stays null.
   */
  public String strTrim(String s, String chars)
  {
    if (s == null)
      return null;
    return strTrimRight(strTrimLeft(s, chars), chars);
  }

  private String strTrimLeft(String s, String chars)
  {
    int start = 0;
    while (start < s.length() && chars.indexOf(s.charAt(start)) >= 0)
      start++;
    return s.substring(start);
  }

  /**
   * Cuts the given characters at the end; null stays null.
   */
  public String strTrimRight(String s, String chars)
  {
    if (s == null)
      return null;
    int end = s.length();
    while (end > 0 && chars.indexOf(s.charAt(end - 1)) >= 0)
      end--;
    return s.substring(0, end);
  }

  /**
   * "" for null, else the value's text.
   */
  public String getStrValue(Object value)
  {
    return value == null ? "" : value.toString();
  }

  /**
   * The part at a position (1 = before the first delimiter) of a delimited string; null if
   * the string has fewer parts. Example: ("a||b", "||", 2) gives "b", ("/x/y", "/", 2) gives "x".
   */
  public String getStringFromPos(String s, String delimiter, int pos)
  {
    if (s == null || pos < 1)
      return null;
    int start = 0;
    for (int i = 1; i < pos; i++)
    {
      int next = s.indexOf(delimiter, start);
      if (next < 0)
        return null;
      start = next + delimiter.length();
    }
    int end = s.indexOf(delimiter, start);
    return end < 0 ? s.substring(start) : s.substring(start, end);
  }

  /**
   * The text between start and end marker at their nth occurrence (1 = first); null if there is
   * no such occurrence. Example: ("a[x]b[y]", "[", "]", 2) gives "y".
   */
  public String getStringFrommTrenner(String s, String startMarker, String endMarker, int n)
  {
    if (s == null || n < 1)
      return null;
    int pos = 0;
    for (int i = 1; i <= n; i++)
    {
      int start = s.indexOf(startMarker, pos);
      if (start < 0)
        return null;
      start += startMarker.length();
      int end = s.indexOf(endMarker, start);
      if (end < 0)
        return null;
      if (i == n)
        return s.substring(start, end);
      pos = end + endMarker.length();
    }
    return null;
  }

  /**
   * Splits at each delimiter (no regular expression); trailing empty parts are dropped, null or
   * "" gives an empty array.
   */
  public String[] getStringArrayFromString(String s, String delimiter)
  {
    if (s == null || s.length() == 0)
      return new String[0];
    return s.split(Pattern.quote(delimiter));
  }

  /**
   * Joins the strings with the delimiter between them.
   */
  public String getStringFromStringArray(String[] arr, String delimiter)
  {
    if (arr == null)
      return "";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < arr.length; i++)
    {
      if (i > 0)
        sb.append(delimiter);
      sb.append(arr[i]);
    }
    return sb.toString();
  }

  /**
   * Escapes &amp; &lt; &gt; and &quot; for HTML; null gives "".
   */
  public String encodeHtml(String s)
  {
    if (s == null)
      return "";
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&':
          sb.append("&amp;");
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * The exception with its stack trace.
   */
  public String exceptionToString(Throwable t)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  /**
   * Reads the stream to its end (platform encoding); the stream is not closed. A read error comes
   * out unchecked (callers such as the form letters call it without a throws clause).
   */
  public String streamToString(InputStream is)
  {
    try
    {
      return new String(streamToByteArray(is), Charset.defaultCharset());
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public String streamToString(InputStream is, String encoding) throws IOException
  {
    return new String(streamToByteArray(is), encoding);
  }

  /**
   * Reads the stream to its end; the stream is not closed.
   */
  public byte[] streamToByteArray(InputStream is) throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int read;
    while ((read = is.read(buffer)) != -1)
      bos.write(buffer, 0, read);
    return bos.toByteArray();
  }

  /**
   * The string's bytes (platform encoding) as a stream.
   */
  public InputStream stringToStream(String s)
  {
    return new ByteArrayInputStream(s.getBytes(Charset.defaultCharset()));
  }

  public InputStream stringToStream(String s, String encoding) throws UnsupportedEncodingException
  {
    return new ByteArrayInputStream(s.getBytes(encoding));
  }

  /**
   * Base64 in lines of 76 characters, separated by "\n".
   */
  public String encodeToBase64(byte[] data)
  {
    return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data);
  }

  /**
   * The string's bytes (platform encoding) in base64, see {@link #encodeToBase64(byte[])}.
   */
  public String encodeToBase64(String s)
  {
    return encodeToBase64(s.getBytes(Charset.defaultCharset()));
  }

  /**
   * Decodes base64 (line breaks allowed) to a string (platform encoding).
   */
  public String decodeFromBase64(String s)
  {
    return new String(decodeFromBase64Bytes(s), Charset.defaultCharset());
  }

  public byte[] decodeFromBase64Bytes(String s)
  {
    return Base64.getMimeDecoder().decode(s);
  }

  /**
   * Whether the text is base64 as a whole: only base64 characters and white space, with a
   * number of base64 characters that is a multiple of 4 and greater than 0.
   */
  public boolean isBase64(String s)
  {
    if (s == null)
      return false;
    int count = 0;
    boolean padding = false;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (Character.isWhitespace(c))
        continue;
      if (c == '=')
      {
        padding = true;
        count++;
      }
      else if (!padding && ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/'))
        count++;
      else
        return false;
    }
    return count > 0 && count % 4 == 0;
  }

  /**
   * Reads the stream to its end and tells whether its text is base64, see
   * {@link #isBase64(String)}.
   */
  public boolean isBase64(InputStream is) throws IOException
  {
    return isBase64(new String(streamToByteArray(is), "ISO-8859-1"));
  }

  /**
   * The bytes as lower case hex digits, two per byte.
   */
  public String toHexString(byte[] data)
  {
    char[] out = new char[data.length * 2];
    for (int i = 0; i < data.length; i++)
    {
      out[i * 2] = HEX[(data[i] >> 4) & 0xf];
      out[i * 2 + 1] = HEX[data[i] & 0xf];
    }
    return new String(out);
  }
}
