/*
 * Keeps metadata field and group definitions in the MetaDb under one base path and caches the
 * loaded field and group bundles in static fields. An update reads the stored bundle (unless
 * replacing it), puts each posted entry under its name, writes the bundle back and then flushes.
 * Flushing reloads both caches immediately and again after the transaction commits. Readers build
 * `Field` and `Group` objects from the cached maps; a group resolves its field names through a
 * case-insensitive map of fields. `convert` casts values according to each field's type.
 */
package valdator.metadatadesigner.common;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.DataTypes;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.common.utils.PropertyToMetaDb;
import valdator.commons.logging.Log;
import valdator.commons.utils.CaseInsensitiveHashMap;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Metadata {
  private static final String METADB_BASE   = "MAIN_MODULE_MANAGEMENT/metadata/";
  private static final String METADB_GROUPS = "groups/";
  private static final String METADB_FIELDS = "fields/";
  private static final String METADB_DATA   = "data/";

  /**
   * The caches are static, so every caller shares them; null means not loaded yet. Some readers
   * fill defaults into these cached maps in place.
   */
  private static PropertyMap  metadataFields;
  private static PropertyMap  metadataGroups;

  public enum Inheritance {
    BUILT_IN("builtIn"), INHERITED("inherited"), NOT_INHERITED("notInherited");

    private String value;

    Inheritance(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }

    /**
     * An unknown string throws `IllegalArgumentException`; a null string makes the `switch` throw
     * `NullPointerException`, so a stored field lacking "inheritance" cannot become a `Field`.
     */
    public static Inheritance fromString(final String str) {
      switch (str) {
      case "builtIn":
        return Inheritance.BUILT_IN;
      case "inherited":
        return Inheritance.INHERITED;
      case "notInherited":
        return Inheritance.NOT_INHERITED;
      default:
        throw new IllegalArgumentException("Unknown inheritance: " + str);
      }
    }
  }

  public enum Type {
    STRING("string"), INT("int"), LONG("long"), DOUBLE("double"), FLOAT("float"), DATE("date"), BOOLEAN("boolean");

    private String value;

    Type(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }

    /**
     * Accepts the aliases "integer" for `INT` and "bool" for `BOOLEAN` besides each enum value's
     * own text.
     */
    public static Type fromString(final String str) {
      switch (str) {
      case "string":
        return Type.STRING;
      case "int":
        return Type.INT;
      case "integer":
        return Type.INT;
      case "long":
        return Type.LONG;
      case "double":
        return Type.DOUBLE;
      case "float":
        return Type.FLOAT;
      case "date":
        return Type.DATE;
      case "bool":
        return Type.BOOLEAN;
      case "boolean":
        return Type.BOOLEAN;
      default:
        throw new IllegalArgumentException("Unknown type: " + str);
      }
    }
  }

  public enum DisplayType {
    DATA_SOURCE("dataSource"), DEFAULT("default");

    private String value;

    DisplayType(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }

    public static DisplayType fromString(final String str) {
      switch (str) {
      case "dataSource":
        return DisplayType.DATA_SOURCE;
      case "default":
        return DisplayType.DEFAULT;
      default:
        throw new IllegalArgumentException("Unknown display type: " + str);
      }
    }
  }

  private Metadata() {
  }

  /**
   * With `delete` set, the stored fields and groups become exactly the posted ones. A section
   * whose array is absent is skipped and keeps its stored contents.
   */
  public static void updateAndDelete(SessionController sessionController, PropertyMap data) throws ApiException {
    Metadata.updateFields(sessionController, data.getArray("fields"), true);
    Metadata.updateGroups(sessionController, data.getArray("groups"), true);
    Metadata.flush(sessionController);
  }

  public static void update(SessionController sessionController, PropertyMap data) throws ApiException {
    Metadata.updateFields(sessionController, data.getArray("fields"), false);
    Metadata.updateGroups(sessionController, data.getArray("groups"), false);
    Metadata.flush(sessionController);
  }

  /**
   * Reloads both caches now and again once the transaction commits, so later reads see the
   * committed bundles. If registering the after-commit hook throws, that is only logged and the
   * immediate reload stands.
   */
  public static void flush(SessionController sessionController) {
    loadFields(sessionController, true);
    loadGroups(sessionController, true);
    try {
      Transaction.afterCommit("Metadata.flush", () -> {
        loadFields(sessionController, true);
        loadGroups(sessionController, true);
      });
    } catch (Exception e) {
      Log.warning(e);
    }
  }

  private static void updateFields(SessionController sessionController, PropertyArray fields, boolean delete)
      throws ApiException {
    if (fields == null) {
      return;
    }

    // When replacing, the fields bundle starts empty, so stored fields missing from the post are
    // dropped. The data bundle is always loaded, so CSV entries of dropped fields remain.
    final PropertyMap existingFields = delete ? new PropertyMap()
        : new MetaDbToProperty(sessionController).getBundle(Metadata.METADB_BASE + Metadata.METADB_FIELDS).getMap();
    final PropertyMap existingCSV = new MetaDbToProperty(sessionController).getBundle(Metadata.METADB_BASE + Metadata.METADB_DATA).getMap();

    for (Property p : fields) {
      PropertyMap map = p.getMap(); // everything is inside the value property.
      // Normalizing before storing means every saved field carries a canonical type, a
      // `displayType` and a `verificationType`.
      Field.normalize(map);

      final String name = map.getString("name");
      final Property dataSource = map.get("dataSource");

      // A posted field replaces the stored entry of the same name as a whole, not key by key, and
      // a later duplicate name in the array wins.
      existingFields.put(name, map);

      // Only an array of value/text pairs produces a CSV data source; any other `dataSource` value
      // leaves the data bundle entry for this name unchanged.
      if ((Object) dataSource instanceof PropertyArray) {
        existingCSV.put(name, DataSourceCreator.createDataSource(sessionController, dataSource.getArray()));
      }
    }

    new PropertyToMetaDb(sessionController).put(Metadata.METADB_BASE + Metadata.METADB_FIELDS, existingFields);
    new PropertyToMetaDb(sessionController).put(Metadata.METADB_BASE + Metadata.METADB_DATA, existingCSV);
  }

  private static void updateGroups(SessionController sessionController, PropertyArray groups, boolean delete)
      throws ApiException {
    if (groups == null) {
      return;
    }

    PropertyMap existingGroups = new PropertyMap();
    if (!delete) {
      existingGroups = new MetaDbToProperty(sessionController).getBundle(Metadata.METADB_BASE + Metadata.METADB_GROUPS).getMap();
    }

    for (Property p : groups) {
      PropertyMap map = p.getMap(); // everything is inside the value property.
      final String name = map.getString("name");
      existingGroups.put(name, map);
    }

    new PropertyToMetaDb(sessionController).put(Metadata.METADB_BASE + Metadata.METADB_GROUPS, existingGroups);
    // Clearing the cache makes the next group read reload from the store, even before `flush`
    // runs.
    metadataGroups = null;
  }

  /**
   * Fills defaults into the cached field maps in place. For example, `{name:"x",
   * type:"dataSource"}` ends with type "string", displayType "default" and verificationType
   * "none". Unlike `normalize`, an empty type is kept here and other types are not made canonical.
   */
  public static PropertyMap getRawFields(SessionController sessionController) throws ApiException {
    final PropertyMap fields = loadFields(sessionController);
    for (String key : fields.keySet()) {
      final PropertyMap field = fields.getMap(key);

      if (field.getString("displayType") == null || field.getString("displayType").isEmpty()) {
        field.put("displayType", "default");
      }

      if (field.getString("type") == null || "dataSource".equals(field.getString("type"))) {
        field.put("type", "string");
      }

      if (field.getString("verificationType") == null || field.getString("verificationType").isEmpty()) {
        field.put("verificationType", "none");
      }
    }

    return fields;
  }

  /**
   * Every call builds new `Field` objects. Each `Field` constructor normalizes the cached map it
   * reads, so this call also changes the cache.
   */
  public static List<Field> getFieldsList(SessionController sessionController) {
    List<Field> fields = new ArrayList<>();
    for (Property field : loadFields(sessionController).values()) {
      fields.add(new Field(field.getMap()));
    }
    return fields;
  }

  /**
   * Keys are field names compared without case; if two names differ only in case, the later one in
   * iteration order wins.
   */
  public static CaseInsensitiveHashMap<Field> getFieldsMap(SessionController sessionController) {
    CaseInsensitiveHashMap<Field> fields = new CaseInsensitiveHashMap<>();
    for (Property field : loadFields(sessionController).values()) {
      Field f = new Field(field.getMap());
      fields.put(f.getName(), f);
    }
    return fields;
  }

  /**
   * Unlike `getGroup`, a missing name is an error here, reported as an internal server error.
   */
  public static Field getField(SessionController sessionController, String name) throws ApiException {
    Field field = getFieldsMap(sessionController).get(name);
    if (field == null) {
      throw new ApiInternalServerErrorException(
          "Metadata field '" + name + "' cannot be found. Please check if it exists.");
    }
    return field;
  }

  public static PropertyMap getFieldsProperties(SessionController sessionController) {
    return loadFields(sessionController);
  }

  private static PropertyMap loadFields(SessionController sessionController) {
    return loadFields(sessionController, false);
  }

  /**
   * Loads lazily: the store is read only when nothing is cached or a flush is requested. The
   * returned map is the shared cache itself.
   */
  private static PropertyMap loadFields(SessionController sessionController, boolean flush) {
    if (Metadata.metadataFields == null || flush) {
      Metadata.metadataFields = (PropertyMap) new MetaDbToProperty(sessionController).getBundle(Metadata.METADB_BASE + Metadata.METADB_FIELDS);
    }

    return Metadata.metadataFields;
  }

  private static PropertyMap loadGroups(SessionController sessionController) {
    return loadGroups(sessionController, false);
  }

  private static PropertyMap loadGroups(SessionController sessionController, boolean flush) {
    if (Metadata.metadataGroups == null || flush) {
      Metadata.metadataGroups = (PropertyMap) new MetaDbToProperty(sessionController).getBundle(Metadata.METADB_BASE + Metadata.METADB_GROUPS);
    }

    return Metadata.metadataGroups;
  }

  public static PropertyMap getRawGroups(SessionController sessionController) throws ApiException {
    return loadGroups(sessionController);
  }

  /**
   * The field map is rebuilt for every group, so each group resolves its field names against a
   * fresh set of `Field` objects.
   */
  public static List<Group> getGroupsList(SessionController sessionController) throws ApiException {
    List<Group> groups = new ArrayList<>();
    PropertyMap groupsMap = loadGroups(sessionController);
    for (String key : groupsMap.keySet()) {
      groups.add(new Group(groupsMap.getMap(key), getFieldsMap(sessionController)));
    }
    return groups;
  }

  /**
   * Keys come from each group's "name" attribute rather than its store key, in a case-sensitive
   * `HashMap`.
   */
  public static Map<String, Group> getGroupsMap(SessionController sessionController) throws ApiException {
    Map<String, Group> groups = new HashMap<>();
    PropertyMap groupsMap = loadGroups(sessionController);
    for (String key : groupsMap.keySet()) {
      Group g = new Group(groupsMap.getMap(key), getFieldsMap(sessionController));
      groups.put(g.getName(), g);
    }
    return groups;
  }

  /**
   * The lookup uses the store key and returns null when no such group exists.
   */
  public static Group getGroup(SessionController sessionController, String name) throws ApiException {
    PropertyMap groups = loadGroups(sessionController);

    PropertyMap group = groups.getMap(name);
    if (group == null) {
      return null;
    }

    return new Group(group, getFieldsMap(sessionController));
  }

  /**
   * Output keys match input keys. Keys with no matching field (matched case-insensitively) keep
   * their value unchanged; others go through `Field.convert`. For example, with a field "age", an
   * entry ("AGE", "42") is converted by age's type.
   */
  public static Map<String, Object> convert(SessionController sessionController, Map<String, Object> data) {
    Map<String, Field> fields = getFieldsMap(sessionController);
    Map<String, Object> converted = new HashMap<>();
    for (Map.Entry<String, Object> entry : data.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      Field field = fields.get(key);
      converted.put(key, field == null ? value : field.convert(value));
    }

    return converted;
  }

  /**
   * An immutable snapshot of one stored field map, with `mappedName` derived from the inheritance
   * and the type.
   */
  public static class Field {
    private final String  name;
    private final String  mappedName;
    private final String  type;
    private final String  displayType;
    private final String  inheritance;
    private final String  displayName;
    private final String  description;
    private final String  descriptionLong;
    private final String  format;
    private final String  defaultValue;
    private final boolean multi;
    private final boolean readOnly;
    private final String  dataSource;
    private final boolean restricted;
    private final String  verificationType;
    private final String  verificationFailText;
    private final String  verificationRegex;
    private final boolean optional;

    /**
     * The incoming map is normalized in place first. A non-empty string `dataSource` is used as
     * given. Any other present value points to the data bundle path for this field; for example,
     * name "country" gives "MAIN_MODULE_MANAGEMENT/metadata/data/country".
     */
    private Field(PropertyMap data) {
      Field.normalize(data);

      this.name = data.getString("name");
      this.displayName = data.getString("displayName");
      this.inheritance = data.getString("inheritance");
      this.type = data.getString("type");
      this.description = data.getString("description");
      this.descriptionLong = data.getString("descriptionLong");
      this.format = data.getString("format");
      this.defaultValue = data.getString("defaultValue");
      this.multi = data.getBoolean("multi", false);
      this.readOnly = data.getBoolean("readOnly", false);
      if (data.getString("dataSource") != null && !data.getString("dataSource").isEmpty()) {
        this.dataSource = data.getString("dataSource");
      } else if (data.get("dataSource") != null) {
        this.dataSource = METADB_BASE + METADB_DATA + data.getString("name");
      } else {
        this.dataSource = null;
      }
      this.restricted = data.getBoolean("restricted", false);

      // set up mappedName
      final Inheritance inheritanceType = Inheritance.fromString(this.inheritance);

      // For name "size" with canonical type T: builtIn gives "size", inherited gives "~~size:T",
      // and notInherited gives "~size:T".
      switch (inheritanceType) {
      case BUILT_IN:
        this.mappedName = this.name;
        break;
      case INHERITED:
        this.mappedName = "~~" + this.name + ':' + this.type;
        break;
      case NOT_INHERITED:
        this.mappedName = "~" + this.name + ':' + this.type;
        break;
      default:
        this.mappedName = this.name;
        break;
      }

      this.optional = data.getBoolean("optional", false);
      this.verificationFailText = data.getString("verificationFailText");
      this.verificationRegex = data.getString("verificationRegex");
      this.displayType = data.getString("displayType");
      this.verificationType = data.getString("verificationType");
    }
    
    /**
     * A missing or empty type, or "dataSource", becomes "string" before being made canonical by
     * `DataTypes`. Missing or empty `displayType` and `verificationType` get "default" and "none".
     * The map is changed in place.
     */
    public static void normalize(PropertyMap data) {
      String ty = data.getString("type");
      if (ty == null || ty.isEmpty() || "dataSource".equals(ty)) { //$NON-NLS-1$
        ty = "string"; //$NON-NLS-1$
      } 
      data.put("type", DataTypes.canonicalTypeName(ty)); //$NON-NLS-1$

      String dt = data.getString("displayType"); //$NON-NLS-1$
      if (dt == null || dt.isEmpty()) {
        data.put("displayType", "default"); //$NON-NLS-1$ //$NON-NLS-2$
      }

      String vt = data.getString("verificationType"); //$NON-NLS-1$
      if (vt == null || vt.isEmpty()) {
        data.put("verificationType", "none"); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }

    public String getName() {
      return this.name;
    }

    public String getMappedName() {
      return this.mappedName;
    }

    public String getType() {
      return this.type;
    }

    public String getDisplayType() {
      return this.displayType;
    }

    public String getInheritance() {
      return this.inheritance;
    }

    public String getDisplayName() {
      return this.displayName;
    }

    public String getDescription() {
      return this.description;
    }

    public String getDescriptionLong() {
      return this.descriptionLong;
    }

    public String getFormat() {
      return this.format;
    }

    public boolean hasFormat() {
      return (this.format != null && !this.format.isEmpty());
    }

    public String getDefaultValue() {
      return this.defaultValue;
    }

    public boolean isMulti() {
      return this.multi;
    }

    public boolean isReadOnly() {
      return this.readOnly;
    }

    public String getDataSource() {
      return this.dataSource;
    }

    public boolean isRestricted() {
      return this.restricted;
    }

    public String getVerificationType() {
      return this.verificationType;
    }

    public String getVerificationFailText() {
      return this.verificationFailText;
    }

    public String getVerificationRegex() {
      return this.verificationRegex;
    }

    public boolean isOptional() {
      return this.optional;
    }

    /**
     * "dataSource" here holds the resolved path string, not the original value/text array.
     */
    public PropertyMap getProperties() {
      PropertyMap item = new PropertyMap();

      item.put("name", this.getName());
      item.put("mappedName", this.getMappedName());
      item.put("displayName", this.getDisplayName());
      item.put("type", this.getType());
      item.put("displayType", this.getDisplayType());
      item.put("inheritance", this.getInheritance());
      item.put("format", this.getFormat());
      item.put("description", this.getDescription());
      item.put("descriptionLong", this.getDescriptionLong());
      item.put("defaultValue", this.getDefaultValue());
      item.put("multi", this.isMulti());
      item.put("readOnly", this.isReadOnly());
      item.put("dataSource", this.getDataSource());
      item.put("restricted", this.isRestricted());
      item.put("verificationType", this.getVerificationType());
      item.put("verificationFailText", this.getVerificationFailText());
      item.put("verificationRegex", this.getVerificationRegex());
      item.put("optional", this.isOptional());

      return item;
    }

    /**
     * Lists, other iterables and object arrays each become a new `ArrayList` with every element
     * converted recursively, so nested collections stay nested. For example, ["1", "2"] gives a
     * two-element list of values converted by this field's type.
     */
    public Object convert(Object value) {
      if (value instanceof List) {
        List<?> list = (List<?>) value;
        List<Object> converted = new ArrayList<>(list.size());
        for (Object item : list) {
          converted.add(this.convert(item));
        }
        return converted;
      }

      if (value instanceof Iterable) {
        Iterable<?> iterable = (Iterable<?>) value;
        List<Object> converted = new ArrayList<>();
        for (Object item : iterable) {
          converted.add(this.convert(item));
        }
        return converted;
      }

      if (value instanceof Object[]) {
        Object[] array = (Object[]) value;
        List<Object> converted = new ArrayList<>(array.length);
        for (Object item : array) {
          converted.add(this.convert(item));
        }
        return converted;
      }

      if (value != null) {
        // Scalars are unwrapped from any `Property` wrapper first, so `DataTypes` sees the raw
        // value; null falls through and stays null.
        return DataTypes.convert(this.type, Property.unwrap(value));
      }

      return null;
    }

  }

  /**
   * A group definition whose field names are resolved to `Field` objects when the group is built.
   */
  public static class Group {
    private final String      name;
    private final String      displayName;
    private final List<Field> fields;
    private final boolean     search;

    private Group(PropertyMap data, Map<String, Field> groupFields) {
      this.name = data.getString("name");
      this.displayName = data.getString("displayName");
      this.fields = this.getFields(data, groupFields);
      this.search = data.getBoolean("search", false);
    }

    public String getName() {
      return this.name;
    }

    public String getDisplayName() {
      return this.displayName;
    }

    public boolean getSearch() {
      return this.search;
    }

    public List<Field> getFields() throws ApiException {
      return this.fields;
    }

    /**
     * The "metadata" array lists field names. A name missing from the given map adds a null
     * element, and a group without the array gets an empty list.
     */
    private List<Field> getFields(PropertyMap data, Map<String, Field> metadata) {
      List<Field> fields = new ArrayList<>();

      PropertyArray metadataArray = data.getArray("metadata");
      if (metadataArray == null) {
        return fields;
      }

      for (Property field : metadataArray) {
        fields.add(metadata.get(field.getString()));
      }

      return fields;
    }
  }
}
