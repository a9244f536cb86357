/*
 * Moves configurations that have no "format" to 1.0 by renaming the query type of every form item
 * in the "Search" section. Items without a queryType are left unchanged.
 */
package valdator.filingassistant.v2.upgrader;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;

public class UpgradeLegacyTo10 extends BaseUpgradeHandler {

  protected UpgradeLegacyTo10() {
    super("1.0");
  }

  @Override
  protected void upgrade(PropertyMap configuration) {
    PropertyArray section = configuration.getArray("Search");

    if (section == null) {
      return;
    }

    for (Property searchProp : section) {
      for (Property itemProp : searchProp.getMap().getMap("form").getArray("items")) {
        PropertyMap item = itemProp.getMap();
        String queryType = item.getString("queryType");
        if (queryType != null) {
          item.put("queryType", convertQueryType(queryType));
        }
      }
    }
  }

  /**
   * Maps each legacy name to its new one, e.g. "range" to "keyValueRange". Any other value throws,
   * and the exception propagates out of Upgrader.upgrade, ending the whole chain.
   */
  public static String convertQueryType(String queryType) {
    switch (queryType) {
      case "value":
        return "valueAuto";
      case "keyValue":
        return "keyValueAuto";
      case "range":
        return "keyValueRange";
      default:
        throw new UnsupportedOperationException("Unknown query type: " + queryType);
    }
  }

}
