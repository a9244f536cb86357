package valdator.roi.ejb.common;

import java.net.InetAddress;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks a SASL CRAM-MD5 answer (RFC 2195): the client sends the HMAC-MD5 of the server's
 * challenge keyed with the password, in hex. The answer can only be checked with the user's clear
 * password, which the credential manager hands over (setPassword) from the user's stored
 * NT password; without it the answer is refused.
 */
public class CheckCredentialSASLCramMD5 implements CheckCredentialInterface {

   private static final SecureRandom random = new SecureRandom();

   private String userName;
   private String hash;
   private String domain;
   private byte[] challenge;
   private String password;

   public CheckCredentialSASLCramMD5(String userName, String hash, String unused, String domain, byte[] challenge) {
      this.userName = userName;
      this.hash = hash;
      this.domain = domain;
      this.challenge = challenge;
   }

   /** a new challenge: "&lt;random.time@host&gt;" */
   public static String getUniqueCramMD5Challenge() {
      String host;
      try {
         host = InetAddress.getLocalHost().getHostName();
      } catch (Exception e) {
         host = "localhost";
      }
      return "<" + Math.abs(random.nextLong()) + "." + System.currentTimeMillis() + "@" + host + ">";
   }

   /** the user's clear password, set by the credential manager before checkCredential */
   void setPassword(String password) {
      this.password = password;
   }

   public boolean checkCredential(CredentialObject credential, String lmHash, String ntlmHash, String ngosPassword)
         throws Exception {
      if (password == null || hash == null) {
         return false;
      }
      Mac mac = Mac.getInstance("HmacMD5");
      mac.init(new SecretKeySpec(password.getBytes("UTF-8"), "HmacMD5"));
      byte[] digest = mac.doFinal(challenge);
      StringBuffer hex = new StringBuffer();
      for (byte b : digest) {
         hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
      }
      return hex.toString().equalsIgnoreCase(hash);
   }
}
