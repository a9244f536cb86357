/*
 * Moves configurations from 1.1 to 1.2. Entities in "Actions", "Filing", "Structure" and "Search"
 * lose their "form" and "model" maps, and form items are renamed, enriched from the model and
 * stored as "fields". List columns in "Lists" and in each Search entry's "list" get type, default
 * and mapped name from the list's model, falling back to field metadata loaded once in the
 * constructor. "metadata" is then dropped from the three form sections.
 */
package valdator.filingassistant.v2.upgrader;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.metadatadesigner.common.Metadata;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.HashMap;
import java.util.Map;

public class Upgrade11To12 extends BaseUpgradeHandler {

  /**
   * Field metadata keyed by name; Model.require consults it only for names that a list's own model
   * gives no type for.
   */
  private final Map<String, Metadata.Field> allFields;

  /**
   * Lookup tables keyed by field name, built from a "model" map's "fields" array; a null model or
   * a missing array leaves them empty, so every lookup returns null.
   */
  private class Model {

    private Map<String, String> types = new HashMap<>();
    private Map<String, String> defaultValues = new HashMap<>();
    private Map<String, String> mappings = new HashMap<>();

    private Model(PropertyMap model) {
      if (model != null && model.getArray("fields") != null) {
        for (Property fieldProp : model.getArray("fields")) {
          PropertyMap field = fieldProp.getMap();
          String name = field.getString("name");
          String type = field.getString("type");
          String defaultValue = field.getString("defaultValue");
          String mapping = field.getString("mapping");
          types.put(name, type);
          defaultValues.put(name, defaultValue);
          // A field without a mapping maps to its own name, e.g. field "amount" gets mappedName
          // "amount".
          mappings.put(name, mapping == null ? name : mapping);
        }
      }
    }

    /**
     * Names unknown to both the model and the shared metadata stay absent, so the column then gets
     * a null type, default and mapping.
     */
    private void require(String name) {
      String type = types.get(name);
      if (type == null) {
        Metadata.Field field = allFields.get(name);
        if (field != null) {
          types.put(name, field.getType());
          defaultValues.put(name, field.getDefaultValue());
          mappings.put(name, field.getMappedName());
        }
      }
    }

  }

  protected Upgrade11To12() {
    super("1.2");
    // Upgrader builds this handler in its static initialiser, so this metadata is read once, at
    // class initialisation.
    allFields = Metadata.getFieldsMap(SessionControllerAdmin.getSessionControllerAdmin(Upgrade11To12.class.getName()));
  }

  @Override
  protected void upgrade(PropertyMap configuration) {
    upgradeForms(configuration.getArray("Actions"));
    upgradeForms(configuration.getArray("Filing"));
    upgradeForms(configuration.getArray("Structure"));
    upgradeLists(configuration.getArray("Lists"));
    upgradeSearch(configuration.getArray("Search"));
    removeMetadata(configuration.getArray("Actions"));
    removeMetadata(configuration.getArray("Filing"));
    removeMetadata(configuration.getArray("Structure"));
  }

  private void upgradeForms(PropertyArray section) {
    if (section == null) {
      return;
    }

    for (Property entityProp : section) {
      upgradeForm(entityProp.getMap());
    }
  }

  private void upgradeLists(PropertyArray section) {
    if (section == null) {
      return;
    }

    for (Property entityProp : section) {
      upgradeList(entityProp.getMap());
    }
  }

  private void upgradeSearch(PropertyArray section) {
    if (section == null) {
      return;
    }

    for (Property entityProp : section) {
      PropertyMap entity = entityProp.getMap();
      upgradeForm(entity);
      // A Search entry without a list map has no list to upgrade, since upgradeList reads from it
      // without a null check.
      PropertyMap list = entity.getMap("list");
      if (list != null) {
        upgradeList(list);
      }
    }
  }

  private void removeMetadata(PropertyArray section) {
    if (section == null) {
      return;
    }

    for (Property entityProp : section) {
      PropertyMap entity = entityProp.getMap();
      entity.remove("metadata");
    }
  }

  private void upgradeForm(PropertyMap entity) {
    // Both maps are taken out before the early return, so an entity loses "form" and "model" even
    // when the form has no items.
    PropertyMap form = removeMap(entity, "form");
    Model model = new Model(removeMap(entity, "model"));
    if (form == null || form.getArray("items") == null) {
      return;
    }
    PropertyArray items = form.getArray("items");
    for (Property itemProp : items) {
      PropertyMap item = itemProp.getMap();
      String name = item.getString("name");
      String type = item.getString("type");
      // The widget kind is read before "type" is overwritten with the old "dataType"; e.g.
      // "combobox" gives multi false and displayType "dataSource", and any other kind but
      // "boxselect" gives "default".
      boolean isBoxSelect = "boxselect".equals(type);
      boolean isComboBox = "combobox".equals(type);
      item.put("multi", isBoxSelect);
      item.put("displayType", (isBoxSelect || isComboBox) ? "dataSource" : "default");
      item.put("type", item.remove("dataType"));
      item.put("displayName", item.remove("label"));
      item.put("optional", item.remove("allowBlank"));
      item.put("restricted", item.remove("forceSelection"));
      item.put("verificationFailText", item.remove("verificationFail"));
      item.put("defaultValue", model.defaultValues.get(name));
      item.put("mappedName", model.mappings.get(name));
    }
    // The rewritten items array ends up under "fields" on the entity itself, replacing the form.
    entity.put("fields", items);
  }

  private void upgradeList(PropertyMap list) {
    Model model = new Model(removeMap(list, "model"));
    for (Property columnProp : list.getArray("columns")) {
      PropertyMap column = columnProp.getMap();
      String name = column.getString("name");
      model.require(name);
      String editor = column.getString("editor");
      String editorSource = column.getString("editorSource");
      // A column with an editor source becomes a data-source column, and one with neither a source
      // nor an editor becomes read-only; one with only an editor gets neither change.
      if (editorSource != null) {
        column.put("displayType", "dataSource");
        column.put("dataSource", column.remove("editorSource"));
        column.put("optional", column.remove("allowBlank"));
        column.put("restricted", column.remove("forceSelection"));
      } else if (editor == null) {
        column.put("readOnly", true);
      }
      column.put("type", model.types.get(name));
      column.put("defaultValue", model.defaultValues.get(name));
      column.put("mappedName", model.mappings.get(name));
    }
  }

  private PropertyMap removeMap(PropertyMap map, String key) {
    return (PropertyMap) map.remove(key);
  }

}
