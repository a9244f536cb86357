package valdator.roi.ejb.common;

import valdator.commons.encrypt.ntlm.EncoderHandler;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The credentials kept in the database (ROICREDENTIALMANAGER, by the user's distinguished name):
 * PASSWORD the salted NTLM form of the password (salt and response, hex), NTPASSWORD the password
 * encrypted with the key "roicredentialmanager" of CRYPTKEYS, LMPASSWORD its LM hash.
 */
public class RoiCredentialManager extends BaseCredentialManager implements CryptKeyAuthInterface {

   public static final String KEY_IDENT = "roicredentialmanager";

   private boolean privilegedForCrypting;

   public boolean isPrivilegedForCrypting() {
      return privilegedForCrypting;
   }

   /** the row of the user: PASSWORD, NTPASSWORD, LMPASSWORD (null when it has none) */
   private static String[] getRow(SessionController sessionController, String name) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select PASSWORD, NTPASSWORD, LMPASSWORD from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ?");
         try {
            pstmt.setString(1, name);
            ResultSet rs = pstmt.executeQuery();
            String[] row = rs.next() ? new String[] {rs.getString(1), rs.getString(2), rs.getString(3)} : null;
            rs.close();
            return row;
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   /** the key of the user's row: its distinguished name, else its name */
   public static String getKey(DirectoryUserObjectClientBean user) throws Exception {
      String dn = user.getAttribute(DirectoryUserObjectClientBean.DISTINGUISHEDNAME_ATTRIBUTE).getString();
      return (dn == null || dn.length() == 0) ? user.getName() : dn;
   }

   public boolean checkCredential(SessionController sessionController, CredentialObject credential,
         DirectoryUserObjectClientBean user) throws Exception {
      String[] row = getRow(sessionController, getKey(user));
      if (row == null || row[0] == null || row[0].length() < 16) {
         return false;
      }
      NTLMEncryption ntlm = new NTLMEncryption();
      StringUtils su = new StringUtils();
      if (credential.getCheckCredentialInterface() != null) {
         String clear = (row[1] == null) ? null : getDecodedNTPassword(sessionController, row[1], user);
         String ntHash = (clear == null) ? null : su.toHexString(ntlm.getNTLMHash(clear));
         if (credential.getCheckCredentialInterface() instanceof CheckCredentialSASLCramMD5) {
            // CRAM-MD5 is keyed with the password itself
            ((CheckCredentialSASLCramMD5) credential.getCheckCredentialInterface()).setPassword(clear);
         }
         return credential.getCheckCredentialInterface().checkCredential(credential, row[2], ntHash, row[0]);
      }
      String password = credential.getPassWord();
      if (password == null) {
         return false;
      }
      byte[] challenge = javax.xml.bind.DatatypeConverter.parseHexBinary(row[0].substring(0, 16));
      if (credential.isOwnDesEncryption()) {
         // the password is the NT hash (hex) of a credential string
         return row[0].equalsIgnoreCase(row[0].substring(0, 16) + su.toHexString(ntlm.encryptFromHash(password, challenge)));
      }
      return row[0].equalsIgnoreCase(ntlm.getAsHex(password, challenge));
   }

   /** the stored form of a password for PASSWORD: a new salt and the NTLM response to it */
   public static String getStoredPassword(String password) throws Exception {
      return new NTLMEncryption().getAsHex(password, valdator.commons.utils.ChallengeGenerator.getChallenge(8));
   }

   /** the password encrypted for NTPASSWORD; the key is made when there is none */
   public String getEncodedNTPassword(SessionController sessionController, String password, String userName)
         throws Exception {
      CryptKeyController ckc = new CryptKeyController();
      privilegedForCrypting = true;
      try {
         if (!ckc.hasCryptKeyPair(KEY_IDENT, sessionController)) {
            ckc.createCryptKeyPair(KEY_IDENT, this, sessionController);
         }
      } finally {
         privilegedForCrypting = false;
      }
      return ckc.encrypt(password, KEY_IDENT, sessionController);
   }

   public String getDecodedNTPassword(SessionController sessionController, String encodedPassword,
         DirectoryUserObjectClientBean user) throws Exception {
      privilegedForCrypting = true;
      try {
         return new CryptKeyController().unencrypt(encodedPassword, KEY_IDENT, this, sessionController);
      } finally {
         privilegedForCrypting = false;
      }
   }

   /** a password kept in the old form, encoded with the ids of the user and its home folder */
   public String getDecodedNTPasswordOld(SessionController sessionController, String encodedPassword,
         DirectoryUserObjectClientBean user) throws Exception {
      PrimaryUserProfileObjectClientBean profile = user.getPrimaryUserProfile();
      String homeFolderId = (profile == null || profile.getHomeFolder() == null) ? "0" : "" + profile.getHomeFolder().getId();
      return new EncoderHandler("" + user.getId(), homeFolderId).getPassword(encodedPassword);
   }
}
