package valdator.roiprotocols.imap.server.common;

import java.io.ByteArrayOutputStream;

/**
 * String helpers of the IMAP commands: mailbox names in modified UTF-7 (RFC 3501 5.1.3) and
 * strings of the FETCH ENVELOPE.
 */
public class ImapUtils
{
  private static final String BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+,";

  /**
   * Decodes a mailbox name in modified UTF-7: "&-" is "&", "&...-" is UTF-16 in base64 with ","
   * instead of "/". Example: "Entw&APw-rfe" gives "Entwürfe". null stays null.
   */
  public static String utf7Decode(String text)
  {
    if (text == null || text.indexOf('&') == -1)
    {
      return text;
    }
    StringBuffer decoded = new StringBuffer();
    int len = text.length();
    int i = 0;
    while (i < len)
    {
      char c = text.charAt(i);
      if (c != '&')
      {
        decoded.append(c);
        i++;
        continue;
      }
      int end = text.indexOf('-', i + 1);
      if (end == -1)
      {
        // not encoded: keep the rest as it is
        decoded.append(text.substring(i));
        break;
      }
      if (end == i + 1)
      {
        decoded.append('&');
      }
      else
      {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int bits = 0;
        int bitCount = 0;
        for (int j = i + 1; j < end; j++)
        {
          int value = BASE64_CHARS.indexOf(text.charAt(j));
          if (value == -1)
          {
            continue;
          }
          bits = (bits << 6) | value;
          bitCount += 6;
          if (bitCount >= 8)
          {
            bitCount -= 8;
            bytes.write((bits >> bitCount) & 0xff);
          }
        }
        byte[] utf16 = bytes.toByteArray();
        for (int j = 0; j + 1 < utf16.length; j += 2)
        {
          decoded.append((char) (((utf16[j] & 0xff) << 8) | (utf16[j + 1] & 0xff)));
        }
      }
      i = end + 1;
    }
    return decoded.toString();
  }

  /**
   * A string of the ENVELOPE: NIL for null, a quoted string, or a literal when the text holds a
   * line break or a quoted string cannot carry it (8-bit characters).
   */
  public static String getQString(String text)
  {
    if (text == null)
    {
      return "NIL";
    }
    boolean literal = false;
    int len = text.length();
    for (int i = 0; i < len; i++)
    {
      char c = text.charAt(i);
      if (c == '\r' || c == '\n' || c > 127)
      {
        literal = true;
        break;
      }
    }
    if (literal)
    {
      try
      {
        return "{" + text.getBytes("UTF-8").length + "}\r\n" + text;
      }
      catch (java.io.UnsupportedEncodingException e)
      {
        return "{" + text.length() + "}\r\n" + text;
      }
    }
    StringBuffer quoted = new StringBuffer(len + 2);
    quoted.append('"');
    for (int i = 0; i < len; i++)
    {
      char c = text.charAt(i);
      if (c == '"' || c == '\\')
      {
        quoted.append('\\');
      }
      quoted.append(c);
    }
    quoted.append('"');
    return quoted.toString();
  }
}
