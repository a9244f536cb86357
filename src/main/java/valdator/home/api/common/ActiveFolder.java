/*
 * Maps repository folders to named, typed folder configurations stored in the meta database. Type
 * definitions are read once into a static cache by init, and each type names the ActiveFolder
 * subclass that createConfig instantiates. Folder entries are re-read on every get or getAll call,
 * and each entry is loaded from its Type and Folder keys. Entries convert to and from property
 * maps with the keys folder, text and type, and save writes them back in the same layout that
 * loadFolders reads.
 */
package valdator.home.api.common;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.Objects;
import valdator.api.config.common.MetaDbUtil;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveFolder {

  /**
   * Each bundle under this path is one folder entry, and the bundle name becomes the entry's name.
   */
  private static String METADB_BASE_FOLDERS = "MAIN_MODULE_MANAGEMENT/activefolder/control/Folders/";
  /**
   * Each bundle under this path defines one type through its Class, PlugIn, TimePhasedAction and
   * ExcludeFromIndexing keys.
   */
  private static String METADB_BASE_TYPES = "MAIN_MODULE_MANAGEMENT/activefolder/control/Types/";
  /**
   * Name of the extended attribute on a folder object that holds its entry name; set writes it and
   * get reads it.
   */
  private static String FOLDER_TAG = "_activeFolder";

  /**
   * Type cache keyed by type name, shared by all instances; null means not loaded yet, and
   * invalidateCache resets it to null.
   */
  private static Map<String, Type> types;

  private Type type;
  private String id;
  private String name;

  public static class Type {
    public String name;
    public Class<? extends ActiveFolder> folderConfigClass;
    public String configPlugIn;
    public String timePhasedAction;
    public boolean excludeFromIndexing;

    /**
     * Equality and hash use only the name, so two Type objects with the same name are
     * interchangeable, and name must not be null.
     */
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Type))
        return false;
      return this.name.equals(((Type) obj).name);
    }

    @Override
    public int hashCode() {
      return this.name.hashCode();
    }
  }

  public static void set(FolderObjectClientBean folderObject, String name) throws Exception {
    folderObject.setExtendedAttributeAndSave(FOLDER_TAG, name);
  }

  /**
   * Checks entries in listing order and returns the first one of the requested type (any type when
   * type is null) whose name equals the folder's tag attribute, or whose configured id resolves to
   * an object equal to folderObject. When nothing matches, it returns a blank ActiveFolder for a
   * null type, or a fresh, unloaded instance of the type's class otherwise.
   */
  public static ActiveFolder get(SessionController sessionController, FolderObjectClientBean folderObject, String type)
      throws Exception {

    List<ActiveFolder> folders = loadFolders(sessionController);

    String name = (String) folderObject.getExtendedAttribute(FOLDER_TAG, false);
    for (ActiveFolder folder : folders) {
      if (type == null || type.equals(folder.getType().name)) {
        if (name != null && name.equals(folder.getName())) {
          return folder;
        }
        GlobalObjectClientBean otherFolderObject = null;
        try {
          otherFolderObject = sessionController.findGlobalObjectByPathOrId(folder.getId());
        } catch (Exception e) {
          // unresolvable folder is treated as no match
        }
        if (otherFolderObject != null && otherFolderObject.equals(folderObject)) {
          return folder;
        }
      }
    }
    return type == null ? new ActiveFolder() : createConfig(sessionController, type);
  }

  /**
   * A null type returns every loaded entry, even those whose folder no longer resolves. With a
   * type given, only entries of that type whose folder object can be found are kept.
   */
  public static List<ActiveFolder> getAll(SessionController sessionController, String type) throws Exception {

    List<ActiveFolder> folders = loadFolders(sessionController);

    if (type == null)
      return folders;

    List<ActiveFolder> result = new ArrayList<>();
    for (ActiveFolder folder : folders) {
      if (type.equals(folder.getType().name) && folder.tryGetFolder(sessionController) != null)
        result.add(folder);
    }
    return result;
  }

  /**
   * Returns the values of the cached map, so a later invalidateCache leaves this collection on the
   * old map.
   */
  public static Collection<Type> getTypes(SessionController sessionController) throws Exception {
    init(sessionController);
    return types.values();
  }

  public FolderObjectClientBean getFolder(SessionController sessionController) throws ApiException {
    return (FolderObjectClientBean) Objects.findObject(sessionController, id);
  }

  /**
   * Any lookup exception is logged and turned into null.
   */
  public FolderObjectClientBean tryGetFolder(SessionController sessionController) {
    try {
      return (FolderObjectClientBean) Objects.tryFind(sessionController, id);
    } catch (Exception e) {
      Log.warning(e);
      return null;
    }
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Expects path to end in "/", as loadFolders builds it; the entry name comes from the bundle
   * name, not from a stored key.
   */
  public void load(SessionController sessionController, MetaDbUtil metaDbUtil, String path, String name)
      throws Exception {

    init(sessionController);

    this.type = types.get(metaDbUtil.getString(path + "Type"));
    this.id = metaDbUtil.getString(path + "Folder");

    this.name = name;
  }

  public void load(SessionController sessionController, PropertyMap propertyMap)
      throws Exception {

    init(sessionController);

    // The folder value may be a numeric id or a path, and numericId reduces either form to an id
    // string.
    this.type = types.get(propertyMap.getString("type"));
    this.id = numericId(sessionController, propertyMap.getString("folder"));
    this.name = propertyMap.getString("text");
  }

  /**
   * Writes under path plus name plus "/", the same layout loadFolders reads; type must already be
   * set.
   */
  public void save(SessionController sessionController, MetaDbUtil metaDbUtil, String path) throws ApiException {
    saveInternal(sessionController, metaDbUtil, path + this.name + "/");
  }

  protected void saveInternal(SessionController sessionController, MetaDbUtil metaDbUtil, String path)
      throws ApiException {

    metaDbUtil.setString(path + "Type", this.type.name);
    metaDbUtil.setString(path + "Folder", this.id);
  }

  /**
   * Stores a folder path rather than the raw id, which load turns back into an id, so
   * fromPropertyMap can rebuild this entry.
   */
  public PropertyMap toPropertyMap(SessionController sessionController) throws ApiException {
    PropertyMap propertyMap = new PropertyMap();
    propertyMap.put("folder", anyPath(sessionController, this.id));
    propertyMap.put("text", this.name);
    propertyMap.put("type", this.type.name);
    return propertyMap;
  }

  public static ActiveFolder fromPropertyMap(SessionController sessionController, PropertyMap propertyMap)
      throws Exception {
    ActiveFolder folder = createConfig(sessionController, propertyMap.getString("type"));
    folder.load(sessionController, propertyMap);
    return folder;
  }

  /**
   * A parsable value is normalised, so "007" gives "7". Anything else, such as a path, is looked
   * up and the object's id is returned.
   */
  protected static String numericId(SessionController sessionController, String id) throws ApiException {
    try {
      return Long.valueOf(id).toString();
    } catch (Exception e) {
      return Objects.getIdOrThrow((GlobalObjectClientBean) Objects.findObject(sessionController, id)).toString();
    }
  }

  /**
   * Blank input gives null, and a failed lookup returns the input unchanged instead of throwing.
   */
  protected static String anyPath(SessionController sessionController, String id) throws ApiException {
    if (id == null || id.trim().isEmpty())
      return null;
    try {
      return ((GlobalObjectClientBean) Objects.findObject(sessionController, id)).getAnyFolderPath();
    } catch (Exception e) {
      return id;
    }
  }

  /**
   * Only types are cached; the next call that runs init reloads them, while folder entries are
   * read fresh on every call.
   */
  public static void invalidateCache() {
    types = null;
  }

  /**
   * Builds into a local map and publishes it only at the end, so a failing type definition leaves
   * the cache null and the next call retries.
   */
  private static void init(SessionController sessionController) throws ApiException, ClassNotFoundException {
    if (types != null)
      return;

    Map<String, Type> types = new HashMap<>();
    try (MetaDbUtil util = new MetaDbUtil(sessionController, METADB_BASE_TYPES, true)) {
      List<String> names = util.listBundles("");
      for (String name : names) {
        String path = name + "/";

        Type type = new Type();
        type.name = name;
        // asSubclass throws ClassCastException if the named class does not extend ActiveFolder.
        type.folderConfigClass = Class.forName(util.getString(path + "Class")).asSubclass(ActiveFolder.class);
        type.configPlugIn = util.getString(path + "PlugIn");
        type.timePhasedAction = util.getString(path + "TimePhasedAction");
        type.excludeFromIndexing = util.getBoolean(path + "ExcludeFromIndexing", false);

        types.put(name, type);
      }
    }
    ActiveFolder.types = types;
  }

  private static List<ActiveFolder> loadFolders(SessionController sessionController) throws Exception {

    init(sessionController);

    List<ActiveFolder> result = new ArrayList<>();

    try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, METADB_BASE_FOLDERS, true)) {
      List<String> names = metaDbUtil.listBundles("");
      for (String name : names) {
        // Each entry has its own try, so a bad entry is logged and skipped while the rest still
        // load.
        try {
          String path = name + "/";

          String type = metaDbUtil.getString(path + "Type");
          ActiveFolder folderConfig = createConfig(sessionController, type);
          folderConfig.load(sessionController, metaDbUtil, path, name);

          result.add(folderConfig);
        } catch (Exception e) {
          Log.warning("Invalid folder configuration: " + name, e);
        }
      }
    }

    return result;
  }

  private static ActiveFolder createConfig(SessionController sessionController, String type) throws Exception {
    init(sessionController);

    // An unknown type makes types.get return null and fails here, and newInstance needs an
    // accessible no-argument constructor.
    return types.get(type).folderConfigClass.newInstance();
  }

}
