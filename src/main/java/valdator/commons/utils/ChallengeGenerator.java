package valdator.commons.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random challenges (e.g. for NTLM authentication).
 */
public class ChallengeGenerator
{
  private static final SecureRandom secureRandom = new SecureRandom();
  private static final Random random = new Random();

  /**
   * length random bytes (a fast generator, e.g. for a salt).
   */
  public static byte[] getChallenge(int length)
  {
    byte[] b = new byte[length];
    synchronized (random)
    {
      random.nextBytes(b);
    }
    return b;
  }

  /**
   * length random bytes from a secure generator, for a challenge sent to a client.
   */
  public static byte[] getRealChallenge(int length)
  {
    byte[] b = new byte[length];
    secureRandom.nextBytes(b);
    return b;
  }
}
