package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;

import java.util.Hashtable;

/**
 * The network access settings of a login from an address (MetaDb
 * MAIN_MODULE_MANAGEMENT/roi/control/NetworkAccess/&lt;setting&gt;): the settings whose address prefix
 * (AddressPrefix) the login's IP starts with are put into the session; a setting ReadOnly=true makes
 * the session read only.
 */
public class NetworkAccessControllerUtils {

   private static final String METADB_PATH = "MAIN_MODULE_MANAGEMENT/roi/control/NetworkAccess";

   private SessionController sessionController;
   private String ip;

   public NetworkAccessControllerUtils(SessionController sessionController, String ip) {
      this.sessionController = sessionController;
      this.ip = ip;
   }

   public void handleNetworkAccessSettings() throws Exception {
      String address = (ip != null) ? ip : sessionController.getCredential().getIp();
      if (address == null) {
         return;
      }
      MetaDb metaDb = sessionController.getMetaDbInstance();
      String[] settings;
      try {
         settings = metaDb.listSimplePropertyBundle(METADB_PATH);
      } catch (Exception e) {
         // no network access settings
         return;
      }
      Hashtable<String, String> found = new Hashtable<String, String>();
      if (settings != null) {
         for (String setting : settings) {
            String prefix = metaDb.getString(METADB_PATH + "/" + setting + "/AddressPrefix", null);
            if (prefix != null && address.startsWith(prefix)) {
               found.put(setting, prefix);
               if (metaDb.getBoolean(METADB_PATH + "/" + setting + "/ReadOnly", false)) {
                  sessionController.setReadOnlyMode(true);
               }
            }
         }
      }
      sessionController.setNetworkAccessSettings(found);
   }
}
