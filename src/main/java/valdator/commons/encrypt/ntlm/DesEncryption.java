package valdator.commons.encrypt.ntlm;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The DES parts of LAN Manager authentication: the LM hash of a password and the 24 byte
 * response to a server challenge.
 */
public class DesEncryption
{
  private static final byte[] LM_MAGIC = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);

  public DesEncryption()
  {
  }

  /**
   * The LM hash of the password (upper cased, cut or padded to 14 bytes, each half a DES key for
   * "KGS!@#$%") as 32 lower case hex digits.
   */
  public String getBaseDESPassword(String password) throws Exception
  {
    byte[] pw = new byte[14];
    byte[] src = (password == null ? "" : password).toUpperCase(Locale.ROOT).getBytes(StandardCharsets.ISO_8859_1);
    System.arraycopy(src, 0, pw, 0, Math.min(14, src.length));
    byte[] hash = new byte[16];
    System.arraycopy(desEncrypt(key7(pw, 0), LM_MAGIC), 0, hash, 0, 8);
    System.arraycopy(desEncrypt(key7(pw, 7), LM_MAGIC), 0, hash, 8, 8);
    return toHex(hash);
  }

  /**
   * The 24 byte response to the challenge for a 16 byte hash given as hex (LM or NT hash): the
   * hash padded to 21 bytes gives three DES keys, each encrypting the challenge.
   */
  public byte[] getDesEncodedPasswordFromBase(String hashHex, byte[] challenge) throws Exception
  {
    return response(fromHex(hashHex), challenge);
  }

  static byte[] response(byte[] hash16, byte[] challenge) throws Exception
  {
    byte[] key21 = new byte[21];
    System.arraycopy(hash16, 0, key21, 0, Math.min(16, hash16.length));
    byte[] resp = new byte[24];
    System.arraycopy(desEncrypt(key7(key21, 0), challenge), 0, resp, 0, 8);
    System.arraycopy(desEncrypt(key7(key21, 7), challenge), 0, resp, 8, 8);
    System.arraycopy(desEncrypt(key7(key21, 14), challenge), 0, resp, 16, 8);
    return resp;
  }

  /** a DES key (with parity bits) from 7 bytes of src at offset */
  static byte[] key7(byte[] src, int offset)
  {
    byte[] k = new byte[7];
    System.arraycopy(src, offset, k, 0, 7);
    byte[] key = new byte[8];
    key[0] = k[0];
    key[1] = (byte) ((k[0] << 7) | ((k[1] & 0xff) >>> 1));
    key[2] = (byte) ((k[1] << 6) | ((k[2] & 0xff) >>> 2));
    key[3] = (byte) ((k[2] << 5) | ((k[3] & 0xff) >>> 3));
    key[4] = (byte) ((k[3] << 4) | ((k[4] & 0xff) >>> 4));
    key[5] = (byte) ((k[4] << 3) | ((k[5] & 0xff) >>> 5));
    key[6] = (byte) ((k[5] << 2) | ((k[6] & 0xff) >>> 6));
    key[7] = (byte) (k[6] << 1);
    for (int i = 0; i < 8; i++)
    {
      int b = key[i] & 0xfe;
      int ones = Integer.bitCount(b);
      key[i] = (byte) (b | ((ones & 1) == 0 ? 1 : 0));
    }
    return key;
  }

  static byte[] desEncrypt(byte[] key, byte[] data) throws Exception
  {
    Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
    return cipher.doFinal(data, 0, 8);
  }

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

  static byte[] fromHex(String hex)
  {
    byte[] out = new byte[hex.length() / 2];
    for (int i = 0; i < out.length; i++)
      out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
    return out;
  }
}
