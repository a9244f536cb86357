/*
 * Moves configurations from format 1.0 to 1.1 by rewriting each entry of the "Root" array: a
 * nested "list" map is replaced by just its "name" string, and any "model" is dropped. Without a
 * "Root" array only the format changes.
 */
package valdator.filingassistant.v2.upgrader;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;

public class Upgrade10To11 extends BaseUpgradeHandler {

  protected Upgrade10To11() {
    super("1.1");
  }

  @Override
  protected void upgrade(PropertyMap configuration) {
    PropertyArray section = configuration.getArray("Root");

    if (section == null) {
      return;
    }

    for (Property rootProp : section) {
      PropertyMap root = rootProp.getMap();

      PropertyMap list = root.getMap("list");
      if (list != null) {
        root.put("list", list.getString("name"));
      }

      root.remove("model");
    }
  }

}
