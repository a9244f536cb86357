/*
 * Moves configurations from 1.2 to 1.3: in every "Lists" entry, and in every Search entry whose
 * "list" is a map, a column lacking a non-empty "displayName" takes it from "text", which is
 * removed.
 */
package valdator.filingassistant.v2.upgrader;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;

public class Upgrade12To13 extends BaseUpgradeHandler {

  protected Upgrade12To13() {
    super("1.3");
  }

  @Override
  protected void upgrade(PropertyMap configuration) {
    for (Property list : getArray(configuration, "Lists")) {
      upgradeList(list.getMap());
    }

    for (Property search : getArray(configuration, "Search")) {
      Property list = search.getMap().get("list");
      if (list instanceof PropertyMap) {
        upgradeList((PropertyMap) list);
      }
    }
  }

  private void upgradeList(PropertyMap list) {
    for (Property columnProp : getArray(list, "columns")) {
      PropertyMap column = columnProp.getMap();
      String displayName = column.getString("displayName");
      // For example, displayName "" with text "Amount" ends up as displayName "Amount" with no
      // "text" key.
      if (displayName == null || displayName.isEmpty()) {
        column.put("displayName", column.remove("text"));
      }
    }
  }

  /**
   * A missing array becomes an empty PropertyArray, so a section or list without the key loops
   * zero times.
   */
  private static PropertyArray getArray(Property map, String key) {
    PropertyArray array = map.getMap().getArray(key);
    return array == null ? new PropertyArray() : array;
  }

}
