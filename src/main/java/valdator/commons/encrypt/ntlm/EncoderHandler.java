package valdator.commons.encrypt.ntlm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Reads passwords stored in the old reversible form of the credential store: the password's
 * UTF-8 bytes XOR the MD5 of "userId:homeFolderId" (repeated), as hex. (The form is the one this
 * class writes with {@link #encodePassword(String)}; the tree shows no other.)
 */
public class EncoderHandler
{
  private final byte[] key;

  public EncoderHandler(String userId, String homeFolderId) throws Exception
  {
    key = MessageDigest.getInstance("MD5").digest((userId + ":" + homeFolderId).getBytes(StandardCharsets.UTF_8));
  }

  /**
   * The clear password of the stored (hex) form.
   */
  public String getPassword(String stored)
  {
    byte[] data = DesEncryption.fromHex(stored);
    return new String(xor(data), StandardCharsets.UTF_8);
  }

  /**
   * The stored (hex) form of a clear password.
   */
  public String encodePassword(String password)
  {
    return DesEncryption.toHex(xor(password.getBytes(StandardCharsets.UTF_8)));
  }

  private byte[] xor(byte[] data)
  {
    byte[] out = new byte[data.length];
    for (int i = 0; i < data.length; i++)
      out[i] = (byte) (data[i] ^ key[i % key.length]);
    return out;
  }
}
