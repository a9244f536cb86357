/*
 * Determines the mandator identifier for the logged-in user. It takes the user's application
 * profile value first, then a default read from the metadata property. A network-access suffix, if
 * one is configured, is appended last.
 */
package valdator.roi.common.utils;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class CommonUtils {

  public String getMandator(SessionController sessionController) throws Exception {
    
    String mandatorIdent = null;
    AppUserProfileObjectClientBean appMandatorIdent = sessionController.getLoginUser()
        .getApplicationUserProfile("roi", "valdator.roi.MandatorIdentifier");
    if (appMandatorIdent != null) {
      mandatorIdent = appMandatorIdent.getAppValue();
    }
    // A null or empty profile value falls through to the metadata default.
    if (mandatorIdent == null || mandatorIdent.length() == 0) {
      try {
        MetaDb metaDb = sessionController.getMetaDbInstance();
        // Any failure, including an empty result array, is swallowed and leaves the identifier
        // null or empty.
        mandatorIdent = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiwebui/control/mandator/DefaultMandator")[0];
      } catch (Throwable e) {
        // do nothing
      }
    }

    Hashtable<String, String> naSettings = sessionController.getNetworkAccessSettings();
    if (naSettings != null && naSettings.get("MandatorSuffix") != null) {
      // With no identifier and suffix "X" the result is "X". With neither, the result can be null
      // or empty.
      if (mandatorIdent == null) {
        mandatorIdent = "";
      }
      mandatorIdent = mandatorIdent + naSettings.get("MandatorSuffix");
    }
    return mandatorIdent;
  }
  
}
