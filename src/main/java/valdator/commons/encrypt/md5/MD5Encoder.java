package valdator.commons.encrypt.md5;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of streams.
 */
public class MD5Encoder
{
  /**
   * The MD5 of the stream's content (read to its end, not closed) as 32 lower case hex digits.
   */
  public static String getMD5(InputStream is) throws IOException, NoSuchAlgorithmException
  {
    MessageDigest md = MessageDigest.getInstance("MD5");
    byte[] buffer = new byte[8192];
    int read;
    while ((read = is.read(buffer)) != -1)
      md.update(buffer, 0, read);
    return Hex.toHex(md.digest());
  }

  static class Hex
  {
    static String toHex(byte[] data)
    {
      StringBuilder sb = new StringBuilder(data.length * 2);
      for (byte b : data)
      {
        sb.append(Character.forDigit((b >> 4) & 0xf, 16));
        sb.append(Character.forDigit(b & 0xf, 16));
      }
      return sb.toString();
    }
  }
}
