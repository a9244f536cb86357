/*
 * Loads one feature's settings from metadb and decides whether a user may use it. The constructor
 * reads the Active flag and, for active features only, the access identifier and the list of
 * required features, building a Feature for each; isAvailable then walks that tree, needing every
 * dependency available before checking the identifier for the given user or, with no user, for the
 * session itself.
 */
package valdator.api.feature.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.session.ApiSession;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;

import java.util.ArrayList;

public class Feature {
  private static String META_DB_KEY = "MAIN_MODULE_MANAGEMENT/features";
  private final boolean active;
  private String paiName;
  private final ArrayList<Feature> required = new ArrayList<>();
  private final SessionController sessionController;
  private final ApiSession session;

  public Feature(ApiSession session, String module, String featureName) throws Exception {
    this.session = session;
    sessionController = session.getSessionController();

    MetaDb metaDb = sessionController.getMetaDbInstance();
    // For module crm and feature notes the prefix becomes
    // MAIN_MODULE_MANAGEMENT/features/crm/notes/, and each property name is appended to it.
    String metaDbKey = META_DB_KEY + "/" + module + "/" + featureName + "/";
    // Only the first value is read; parseBoolean gives false for anything but true in any case, so
    // a misspelt value leaves the feature inactive and skips loading the rest.
    active = Boolean.parseBoolean(metaDb.getSimplePropertyValue( metaDbKey + "Active")[0]);
    if (active) {
      paiName = metaDb.getSimplePropertyValue( metaDbKey + "PAI")[0];
      String[] requiredFeatures = metaDb.getSimplePropertyValue(metaDbKey + "Required");
      for (String rf : requiredFeatures) {
        // Blank entries in the Required list are skipped instead of being loaded as features.
        if (!rf.isEmpty()) {
          required.add(new Feature(session, module, rf));
        }
      }
    }
  }

  public boolean isAvailable(DirectoryUserObjectClientBean user) {
    if (!active) {
      return false;
    }
    for (Feature require : required) {
      if (!require.isAvailable(user)) {
        return false;
      }
    }
    // With no identifier configured, an active feature whose dependencies are all available is
    // open to everyone.
    if (paiName == null || paiName.isEmpty()) {
      return true;
    }
    ParameterAccessIdentifierHelper paiH = null;
    // Without a user the check runs on the session's own controller; otherwise it runs as that
    // user through doAs.
    if (user == null) {
      try {
        paiH = ParameterAccessIdentifierHelper.getInstance( sessionController );
      } catch (Exception e) {
        // no helper means the feature counts as unavailable
      }
    } else {
      try {
        SessionController sessionControllerDoAs = session.doAs(user.getId().toString(), sessionController);
        paiH = ParameterAccessIdentifierHelper.getInstance(sessionControllerDoAs);
      } catch (Exception e) {
        // no helper means the feature counts as unavailable
      }
    }
    if (paiH == null) {
      return false;
    }
    return paiH.getHasIdentifier(paiName);
  }
}
