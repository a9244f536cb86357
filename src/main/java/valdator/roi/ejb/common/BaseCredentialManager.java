package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;

import java.util.ArrayList;

/**
 * Checks the passwords of the users it manages (DIRECTORYUSEROBJECT.CREDENTIALMANAGER names it) and
 * gives their reversibly encoded password back in clear.
 */
public abstract class BaseCredentialManager {

   /** the credential managers the users can be given; "roi" keeps the passwords in the database */
   private static final ArrayList<CredentialConfig> configs = new ArrayList<CredentialConfig>();

   static {
      configs.add(new CredentialConfig("roi", RoiCredentialManager.class.getName()));
   }

   public static ArrayList<CredentialConfig> getAllConfigs() {
      return configs;
   }

   /** the credential manager of the credential (roi when it names none) */
   public static BaseCredentialManager getCredentialManager(CredentialObject credential) throws Exception {
      String name = credential.getCredentialManager();
      if (name == null || name.length() == 0) {
         name = "roi";
      }
      for (CredentialConfig config : configs) {
         if (config.getName().equalsIgnoreCase(name)) {
            return (BaseCredentialManager) Class.forName(config.getClassName()).newInstance();
         }
      }
      throw new Exception("Unknown credential manager: " + name);
   }

   /** the credential fits the user */
   public abstract boolean checkCredential(SessionController sessionController, CredentialObject credential,
         DirectoryUserObjectClientBean user) throws Exception;

   /** the password of the user in clear, from its encoded form */
   public abstract String getDecodedNTPassword(SessionController sessionController, String encodedPassword,
         DirectoryUserObjectClientBean user) throws Exception;
}
