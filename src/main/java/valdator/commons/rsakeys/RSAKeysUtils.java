package valdator.commons.rsakeys;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * Makes an RSA key pair (2048 bit); the keys as encoded bytes (X.509 public, PKCS#8 private).
 */
public class RSAKeysUtils
{
  private KeyPair keyPair;

  public RSAKeysUtils()
  {
  }

  public void generateKeys() throws Exception
  {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(2048);
    keyPair = kpg.generateKeyPair();
  }

  public byte[] getPublicKey()
  {
    return keyPair.getPublic().getEncoded();
  }

  public byte[] getPrivateKey()
  {
    return keyPair.getPrivate().getEncoded();
  }
}
