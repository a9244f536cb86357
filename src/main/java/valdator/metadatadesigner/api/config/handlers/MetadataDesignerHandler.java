/*
 * Builds the metadata designer's configuration tree and saves edits back to the metadata store.
 * `load` creates a root node whose children are leaf nodes wrapping the cached raw field or group
 * maps from `Metadata`. It returns fields only when `nodeName` is "fields"; any other non-null
 * value yields groups. `save` hands the posted fields and groups to `Metadata`, either merging
 * them into what is stored or replacing the stored sets.
 */
package valdator.metadatadesigner.api.config.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.session.ApiSession;
import valdator.api.config.handlers.BaseConfigHandler;
import valdator.commons.logging.Log;
import valdator.metadatadesigner.common.Metadata;
import valdator.roi.ejb.common.SessionController;

public class MetadataDesignerHandler extends BaseConfigHandler {
  @Override
  public PropertyMap load(ApiSession session, SessionController sessionController, String node, PropertyMap parameters) {
    String nodeName = parameters.getString("nodeName");
    // Without a `nodeName` there is no tree to build, so the caller gets null rather than an empty
    // root.
    if (nodeName == null) {
      return null;
    }

    PropertyMap root = new PropertyMap();
    root.put("nodeName", "root");
    root.put("leaf", false);

    try {
      if ("fields".equals(nodeName)) {
        root.put("children", loadFields(Metadata.getRawFields(sessionController)));
      } else {
        root.put("children", loadGroups(Metadata.getRawGroups(sessionController)));
      }
    } catch (ClassCastException e) {
      Log.warning(e.getMessage());
    }


    return root;
  }

  /**
   * Each stored field becomes a leaf labelled by its "name", with the stored map itself placed
   * under "data"; children follow the key order of the map.
   */
  private Object loadFields(PropertyMap children) {
    PropertyArray childNodes = new PropertyArray();

    for (String key : children.keySet()) {
      PropertyMap data = children.getMap(key);
      PropertyMap child = new PropertyMap();
      child.put("nodeName", data.get("name"));
      child.put("data", data);
      child.put("leaf", true);
      childNodes.add(child);
    }

    return childNodes;
  }

  /**
   * Same shape as `loadFields`, but groups are labelled by "displayName" instead of "name".
   */
  private Object loadGroups(PropertyMap children) {
    PropertyArray childNodes = new PropertyArray();

    for (String key : children.keySet()) {
      PropertyMap data = children.getMap(key);
      PropertyMap child = new PropertyMap();
      child.put("nodeName", data.get("displayName"));
      child.put("data", data);
      child.put("leaf", true);
      childNodes.add(child);
    }

    return childNodes;
  }

  @Override
  public PropertyArray save(ApiSession session, SessionController sessionController, String node,
      PropertyMap parameters, PropertyMap data) {

    // The merge path is the default: null parameters or a missing "update" flag both lead to
    // `update`. Only an explicit `update=false` makes the posted arrays replace the stored sets.
    if (parameters == null || parameters.getBoolean("update",true)) {
      Metadata.update(sessionController, data);
    }
    else {
      Metadata.updateAndDelete(sessionController, data);
    }
    return new ResponseBuilder().build();
  }
}
