package valdator.commons.utils;

import java.security.SecureRandom;

/**
 * Random ids that cannot be guessed (session ids, tickets): 32 lower case hex digits from a
 * secure generator.
 */
public class RandomIdGenerator
{
  private static final SecureRandom random = new SecureRandom();

  public static String createId()
  {
    byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    StringBuilder sb = new StringBuilder(32);
    for (byte b : bytes)
    {
      sb.append(Character.forDigit((b >> 4) & 0xf, 16));
      sb.append(Character.forDigit(b & 0xf, 16));
    }
    return sb.toString();
  }
}
