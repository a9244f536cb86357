package valdator.commons.http;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * Percent-encodes text for URLs (UTF-8): letters and digits stay, as do the safe characters
 * added; everything else (also the blank) becomes %XX.
 */
public class URLEncoder
{
  private final BitSet safe = new BitSet(128);

  public URLEncoder()
  {
    for (char c = 'a'; c <= 'z'; c++)
      safe.set(c);
    for (char c = 'A'; c <= 'Z'; c++)
      safe.set(c);
    for (char c = '0'; c <= '9'; c++)
      safe.set(c);
  }

  public void addSafeCharacter(char c)
  {
    safe.set(c);
  }

  public String encode(String s)
  {
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (byte b : s.getBytes(StandardCharsets.UTF_8))
    {
      int c = b & 0xff;
      if (c < 128 && safe.get(c))
        sb.append((char) c);
      else
      {
        sb.append('%');
        sb.append(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
        sb.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
      }
    }
    return sb.toString();
  }
}
