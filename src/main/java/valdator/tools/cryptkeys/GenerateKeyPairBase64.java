/*
 * Generates an RSA key pair through RSAKeysUtils, calling generateKeys before reading either key.
 * It then prints the public key and then the private key as line-wrapped MIME Base64. Any failure
 * is printed to standard error as a stack trace.
 */
package valdator.tools.cryptkeys;

import valdator.commons.rsakeys.RSAKeysUtils;

import java.util.Base64;

public class GenerateKeyPairBase64 {

	public static void main(String[] args) {
		try {
			RSAKeysUtils keyUtils = new RSAKeysUtils();
			keyUtils.generateKeys();
			byte[] publicKey = keyUtils.getPublicKey();
			byte[] privateKey = keyUtils.getPrivateKey();
			String publicKeyB64 = Base64.getMimeEncoder().encodeToString(publicKey);
			String privateKeyB64 = Base64.getMimeEncoder().encodeToString(privateKey);
			System.out.println("PublicKey:\n" + publicKeyB64 + "\n");
			System.out.println("PrivateKey:\n" + privateKeyB64 + "\n");
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

}
