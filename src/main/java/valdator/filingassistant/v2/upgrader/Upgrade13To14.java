/*
 * Moves configurations from 1.3 to 1.4 by moving each list column's lowercase "readonly" value to
 * "readOnly". It covers the "Lists" section and Search entries whose "list" is a map, using the
 * same traversal as the 1.2 to 1.3 step.
 */
package valdator.filingassistant.v2.upgrader;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;

public class Upgrade13To14 extends BaseUpgradeHandler {

  protected Upgrade13To14() {
    super("1.4");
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
      // The lowercase key is moved over only when getString finds no "readOnly" value; otherwise
      // "readonly" stays where it is.
      if (column.getString("readOnly") == null) {
        column.put("readOnly", column.remove("readonly"));
      }
    }
  }

  private static PropertyArray getArray(Property map, String key) {
    PropertyArray array = map.getMap().getArray(key);
    return array == null ? new PropertyArray() : array;
  }

}
