package valdator.roi.ejb.common;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts values (passwords and tokens kept in MetaDb and the database) with the RSA key pairs of
 * CRYPTKEYS (one per IDENT). Anyone may encrypt; decrypting with unencrypt is for the classes
 * registered for the key in CRYPTKEYCLASSES while they say they are privileged. An encrypted value
 * is "{RSA}" followed by the cipher text in base64.
 */
public class CryptKeyController {

   public static final String PREFIX = "{RSA}";

   private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";

   public boolean hasCryptKeyPair(String ident, SessionController sessionController) throws Exception {
      return getKey(ident, "PUBLICKEY", sessionController) != null;
   }

   /** makes the key pair of the ident (when it has none) and registers the caller's class for it */
   public void createCryptKeyPair(String ident, CryptKeyAuthInterface caller, SessionController sessionController)
         throws Exception {
      checkPrivileged(caller);
      if (!hasCryptKeyPair(ident, sessionController)) {
         KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
         kpg.initialize(2048);
         KeyPair kp = kpg.generateKeyPair();
         ConnectionUtils cu = new ConnectionUtils(sessionController);
         try {
            PreparedStatement pstmt = cu.getConnection().prepareStatement(
                  "insert into CRYPTKEYS (IDENT, PUBLICKEY, PRIVATEKEY) values (?, ?, ?)");
            try {
               pstmt.setString(1, ident);
               pstmt.setString(2, Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()));
               pstmt.setString(3, Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded()));
               pstmt.executeUpdate();
            } finally {
               pstmt.close();
            }
         } finally {
            cu.closeConnection();
         }
      }
      registerClass(ident, caller.getClass().getName(), "master", caller, sessionController);
   }

   /** the class may decrypt with the key of the ident (role: who registered it) */
   public void registerClass(String ident, String className, String role, CryptKeyAuthInterface caller,
         SessionController sessionController) throws Exception {
      checkPrivileged(caller);
      if (isRegistered(ident, className, sessionController)) {
         return;
      }
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "insert into CRYPTKEYCLASSES (IDENT, CLASS) values (?, ?)");
         try {
            pstmt.setString(1, ident);
            pstmt.setString(2, className);
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   private boolean isRegistered(String ident, String className, SessionController sessionController) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select count(*) from CRYPTKEYCLASSES where IDENT = ? and CLASS = ?");
         try {
            pstmt.setString(1, ident);
            pstmt.setString(2, className);
            ResultSet rs = pstmt.executeQuery();
            rs.next();
            boolean registered = rs.getInt(1) > 0;
            rs.close();
            return registered;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   private static void checkPrivileged(CryptKeyAuthInterface caller) throws Exception {
      if (caller == null || !caller.isPrivilegedForCrypting()) {
         ExceptionUtils.handleException("Not privileged for crypting", "valdator.roi.remote.exception.NotAllowed", 20);
      }
   }

   private static String getKey(String ident, String column, SessionController sessionController) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         PreparedStatement pstmt = conn.prepareStatement("select " + column + " from CRYPTKEYS where IDENT = ?");
         try {
            pstmt.setString(1, ident);
            ResultSet rs = pstmt.executeQuery();
            String key = rs.next() ? rs.getString(1) : null;
            rs.close();
            return key;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   public String encrypt(String value, String ident, SessionController sessionController) throws Exception {
      if (value == null) {
         return null;
      }
      String key = getKey(ident, "PUBLICKEY", sessionController);
      if (key == null) {
         throw new Exception("No crypt key " + ident);
      }
      PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
            new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      return PREFIX + Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes("UTF-8")));
   }

   /** decrypts for a class registered for the key, while it is privileged */
   public String unencrypt(String value, String ident, CryptKeyAuthInterface caller, SessionController sessionController)
         throws Exception {
      checkPrivileged(caller);
      if (!isRegistered(ident, caller.getClass().getName(), sessionController)) {
         ExceptionUtils.handleException("Class " + caller.getClass().getName() + " may not decrypt with " + ident,
               "valdator.roi.remote.exception.NotAllowed", 20);
      }
      return decrypt(value, ident, sessionController);
   }

   public String decrypt(String value, String ident, SessionController sessionController) throws Exception {
      if (value == null || !value.startsWith(PREFIX)) {
         throw new Exception("Not an encrypted value");
      }
      String key = getKey(ident, "PRIVATEKEY", sessionController);
      if (key == null) {
         throw new Exception("No crypt key " + ident);
      }
      PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
            new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      cipher.init(Cipher.DECRYPT_MODE, privateKey);
      return new String(cipher.doFinal(Base64.getDecoder().decode(value.substring(PREFIX.length()))), "UTF-8");
   }

   /** the value decrypted when it is encrypted and can be decrypted, else as it is */
   public String tryDecrypt(String value, String ident, SessionController sessionController) {
      if (value == null || !value.startsWith(PREFIX)) {
         return value;
      }
      try {
         return decrypt(value, ident, sessionController);
      } catch (Exception e) {
         return value;
      }
   }
}
