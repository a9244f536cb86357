/*
 * Builds a Feature for every name listed under a module's metadb bundle and reports each one's
 * availability for a user as a PropertyArray. The map is filled once in the constructor and only
 * read afterwards.
 */
package valdator.api.feature.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.session.ApiSession;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.Map;

public class ModuleFeatureManager {
  private static String META_DB_KEY = "MAIN_MODULE_MANAGEMENT/features/";
  private final HashMap<String, Feature> features = new HashMap<>();

  public ModuleFeatureManager(ApiSession session, String module) throws Exception {
    SessionController sessionController = session.getSessionController();
    MetaDb metaDb = sessionController.getMetaDbInstance();

    String[] featureNames = null;
    // A failed or null listing leaves the map empty, so getModuleFeatures then returns an empty
    // array; errors while building a single Feature still propagate.
    try {
      featureNames = metaDb.listSimplePropertyBundle(META_DB_KEY + module);
    } catch (Exception e) {
      return;
    }
    if (featureNames == null) {
      return;
    }
    for (String featureName : featureNames) {
      features.put(featureName, new Feature(session, module, featureName));
    }
  }

  public PropertyArray getModuleFeatures(DirectoryUserObjectClientBean user) {
    PropertyArray data = new PropertyArray();
    // HashMap iteration order is unspecified, so entries come back in no fixed order.
    for (Map.Entry<String, Feature> entry : features.entrySet()) {
      PropertyMap featureEntry = new PropertyMap();
      featureEntry.put("name", entry.getKey());
      featureEntry.put("available", entry.getValue().isAvailable(user));
      data.add(featureEntry);
    }

    return data;
  }
}
