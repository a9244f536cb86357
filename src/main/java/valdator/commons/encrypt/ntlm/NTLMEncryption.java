package valdator.commons.encrypt.ntlm;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * NTLM authentication: the NT hash of a password, the NTLM (v1) response to a challenge and the
 * NTLMv2 / LMv2 response.
 */
public class NTLMEncryption
{
  public NTLMEncryption()
  {
  }

  /**
   * The NT hash: MD4 of the password in UTF-16LE (16 bytes).
   */
  public byte[] getNTLMHash(String password)
  {
    byte[] pw = (password == null ? "" : password).getBytes(StandardCharsets.UTF_16LE);
    MD4Digest md4 = new MD4Digest();
    md4.update(pw, 0, pw.length);
    byte[] hash = new byte[16];
    md4.doFinal(hash, 0);
    return hash;
  }

  /**
   * The NTLM (v1) response (24 bytes) to the challenge for an NT hash given as hex.
   */
  public byte[] encryptFromHash(String ntlmHashHex, byte[] challenge) throws Exception
  {
    return DesEncryption.response(DesEncryption.fromHex(ntlmHashHex), challenge);
  }

  /**
   * The password in storable form: the challenge (a random salt) followed by the NTLM response of
   * the password's NT hash to it, both as lower case hex.
   */
  public String getAsHex(String password, byte[] challenge) throws Exception
  {
    byte[] resp = DesEncryption.response(getNTLMHash(password), challenge);
    return DesEncryption.toHex(challenge) + DesEncryption.toHex(resp);
  }

  /**
   * The NTLMv2 / LMv2 response the client would send for the NT hash, computed with the client's
   * own data (all bytes after the first 16 of its response): HMAC-MD5 keyed with the NTLMv2
   * hash (HMAC-MD5 of the NT hash over the upper cased user and the domain) over the server
   * challenge and the client data, followed by the client data; as lower case hex.
   *
   * @param clientResponseHex the client's response as hex
   * @param upperCaseDomain   whether the domain is upper cased (clients differ)
   * @return null if the client's response is too short to hold client data
   */
  public String getCompletePasswordHash(String clientResponseHex, String user, String ntlmHashHex, String domain,
      byte[] challenge, boolean upperCaseDomain) throws Exception
  {
    if (clientResponseHex == null || clientResponseHex.length() <= 32 || ntlmHashHex == null)
      return null;
    byte[] clientResponse = DesEncryption.fromHex(clientResponseHex);
    byte[] clientData = new byte[clientResponse.length - 16];
    System.arraycopy(clientResponse, 16, clientData, 0, clientData.length);

    String target = (user == null ? "" : user.toUpperCase(Locale.ROOT))
        + (domain == null ? "" : (upperCaseDomain ? domain.toUpperCase(Locale.ROOT) : domain));
    byte[] v2Hash = hmacMd5(DesEncryption.fromHex(ntlmHashHex), target.getBytes(StandardCharsets.UTF_16LE));

    byte[] data = new byte[challenge.length + clientData.length];
    System.arraycopy(challenge, 0, data, 0, challenge.length);
    System.arraycopy(clientData, 0, data, challenge.length, clientData.length);
    byte[] mac = hmacMd5(v2Hash, data);

    byte[] result = new byte[16 + clientData.length];
    System.arraycopy(mac, 0, result, 0, 16);
    System.arraycopy(clientData, 0, result, 16, clientData.length);
    return DesEncryption.toHex(result);
  }

  private static byte[] hmacMd5(byte[] key, byte[] data) throws Exception
  {
    Mac mac = Mac.getInstance("HmacMD5");
    mac.init(new SecretKeySpec(key, "HmacMD5"));
    return mac.doFinal(data);
  }
}
