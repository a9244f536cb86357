/*
 * Lets a bean expression turn a base object plus a configuration literal into a property map of
 * descriptive info built by pluggable info handlers. The "filingassistant" literal function wraps
 * the caller's object in a FilingAssistantBean, and setObject unpacks it so the parent handler
 * still sees the plain object. Each read of "lite", "info", "ext" or "path" builds a fresh
 * InfoContext, which runs one handler list once and caches the result. Base folder ids depend only
 * on the configuration, so they are computed once per provider context and shared by the
 * reachable-parent and path lookups.
 */
package valdator.filingassistant.api.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.providers.ProviderContext;
import valdator.api.object.wrappers.MetaDbFolder;
import valdator.filingassistant.api.handlers.info.BaseObjectExtendedInfoHandler;
import valdator.filingassistant.api.handlers.info.BaseObjectInfoHandler;
import valdator.filingassistant.api.handlers.info.ExternalLinkInfoHandler;
import valdator.filingassistant.api.impl.FilingAssistantImpl;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.FolderPathUtil;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilingAssistantHandler extends BeanHandler {

  /**
   * Carrier produced by the literal function and consumed by setObject; it binds the object to the
   * configuration literal it was requested with.
   */
  public static class FilingAssistantBean {
    public BaseObject baseObject;
    public String configuration;

    public FilingAssistantBean(BaseObject baseObject, String configuration) {
      this.baseObject = baseObject;
      this.configuration = configuration;
    }
  }

  public FilingAssistantHandler() {
    // Makes beans returned by the literal function resolve to this handler class.
    registerHandler(FilingAssistantBean.class, FilingAssistantHandler.class);

    registerFunction("filingassistant", new LiteralFunction() {
      @Override
      public Object apply(BeanHandler caller, String literal) throws ApiException {
        // Only BaseObject callers get a bean; any other caller object yields null.
        Object object = caller.getObject();
        if (!(object instanceof BaseObject)) {
          return null;
        }
        return new FilingAssistantBean((BaseObject) object, literal);
      }
    });

  }

  public FilingAssistantHandler(SessionController sessionController, Object bean, ProviderContext providerContext) throws ApiException {
    super(sessionController, bean, providerContext);
  }

  protected BaseObject baseObject;
  protected String configuration;

  @Override
  public void setObject(Object object) {
    // The object must be a FilingAssistantBean, otherwise the cast throws ClassCastException; the
    // parent handler receives only the unwrapped base object.
    FilingAssistantBean bean = ((FilingAssistantBean) object);
    this.baseObject = bean.baseObject;
    this.configuration = bean.configuration;
    super.setObject(baseObject);
  }

  @Override
  public Object getDirect(String property) throws ApiException {
    // "lite" and "info" both run the standard handlers and differ only in the lite flag; "ext"
    // runs the extended handlers; "path" uses lite only because the flag plays no part in
    // getAnyPath; any other property falls through to the parent.
    switch (property) {
      case "lite":
        return new InfoContext(baseObject, configuration, true).getInfo(false);

      case "info":
        return new InfoContext(baseObject, configuration, false).getInfo(false);

      case "ext":
        return new InfoContext(baseObject, configuration, false).getInfo(true);

      case "path":
        return new InfoContext(baseObject, configuration, true).getAnyPath();

      default:
        return super.getDirect(property);
    }
  }

  /**
   * Per-configuration cache of base folder ids, stored in the provider context so every handler
   * sharing that context computes them only once.
   */
  private static class FilingAssistantHandlerContext {

    private final String configuration;

    private Set<Long> baseFolderIds;

    private FilingAssistantHandlerContext(String configuration) {
      this.configuration = configuration;
    }

    public static FilingAssistantHandlerContext get(ProviderContext providerContext, String configuration) {
      if (providerContext == null) return new FilingAssistantHandlerContext(configuration);
      // Keys combine class name and configuration, so configurations "a" and "b" get separate
      // instances; without a provider context nothing is cached and each call returns a fresh
      // instance.
      String key = FilingAssistantHandlerContext.class.getName() + "_" + configuration;
      FilingAssistantHandlerContext instance = ((FilingAssistantHandlerContext) providerContext.get(key));
      if (instance == null) {
        instance = new FilingAssistantHandlerContext(configuration);
        providerContext.put(key, instance);
      }
      return instance;
    }

    /**
     * Lazily resolves the configured base folder: if it is itself a FolderObjectClientBean only
     * its id is used; otherwise ordinary folders are walked breadth first and the id of every
     * FolderObjectClientBean found is collected without descending into it. The linked set drops
     * duplicates and keeps discovery order, which decides which path getAnyPath returns.
     */
    public Set<Long> getBaseFolderIds(SessionController sessionController) throws Exception {
      if (baseFolderIds == null) {
        baseFolderIds = new LinkedHashSet<>();

        FolderObject baseFolder = FilingAssistantImpl.getBaseFolder(sessionController, configuration);
        if (baseFolder instanceof FolderObjectClientBean) {
          baseFolderIds.add(((FolderObjectClientBean) baseFolder).getId());
        } else {
          List<BaseObject> workingSet = new ArrayList<>();
          workingSet.addAll(Arrays.asList(baseFolder.items()));

          List<BaseObject> nextWorkingSet;
          while (!workingSet.isEmpty()) {
            nextWorkingSet = new ArrayList<>();
            for (BaseObject item : workingSet) {
              if (item instanceof FolderObjectClientBean) {
                baseFolderIds.add(((FolderObjectClientBean) item).getId());
              } else if (item.isOrdinaryFolder()) {
                nextWorkingSet.addAll(Arrays.asList(((FolderObject) item).items()));
              }
            }
            workingSet = nextWorkingSet;
          }
        }
      }
      return baseFolderIds;
    }
  }

  /**
   * Collects the direct parents of the object that lie on a folder path from some base folder,
   * deduplicated by id in first-seen order; for example, paths ending in A, obj and B, obj and
   * again A, obj give [A, B].
   */
  private FolderObjectClientBean[] getReachableParents(GlobalObjectClientBean globalObject) throws Exception {
    Map<Long, FolderObjectClientBean> result = new LinkedHashMap<Long, FolderObjectClientBean>();
    for (Long baseFolderId : FilingAssistantHandlerContext.get(providerContext, configuration).getBaseFolderIds(sessionController)) {
      // A base folder is skipped as a start point when it is the object itself.
      if (baseFolderId.equals(globalObject.getId())) {
        continue;
      }
      for (List<GlobalObjectClientBean> folderPath : FolderPathUtil.get(globalObject, baseFolderId, baseFolderId).values()) {
        // The last path element is the object itself, the one before it is its parent.
        FolderObjectClientBean reachableParent = ((FolderObjectClientBean) folderPath.get(folderPath.size() - 2));
        result.put(reachableParent.getId(), reachableParent);
      }
    }
    return result.values().toArray(new FolderObjectClientBean[result.size()]);
  }

  /**
   * Returns the first path found, trying base folders in set order; an empty list means no base
   * folder reaches the object.
   */
  private List<GlobalObjectClientBean> getAnyPath(GlobalObjectClientBean globalObject) throws Exception {
    for (Long baseFolderId : FilingAssistantHandlerContext.get(providerContext, configuration).getBaseFolderIds(sessionController)) {
      Collection<List<GlobalObjectClientBean>> allPaths = FolderPathUtil.get(globalObject, baseFolderId, baseFolderId).values();
      if (allPaths.size() > 0) {
        return allPaths.iterator().next();
      }
    }
    return new ArrayList<GlobalObjectClientBean>(0);
  }

  /**
   * Per-object working state for the info handlers: getInfo creates the info, flags and subtypes
   * maps, handlers fill them through the setters, and relation arrays are fetched lazily so
   * several handlers share one lookup. setType, setArea, raiseFlag, addSubtype and put need
   * getInfo to have created the maps first, or they throw NullPointerException.
   */
  public class InfoContext {

    public BaseObject object;
    public String configuration;
    public boolean lite;

    private PropertyMap info;
    private PropertyMap flags;
    private PropertyArray subtypes;

    private FolderObject[] parents;
    private FolderObject[] reachableParents;
    private FolderObject[] allParents;
    private BaseObject[] attachments;
    private BaseObject[] attachedTo;
    private BaseObject[] items;

    /**
     * Contexts for related objects, keyed by id string, so an object referenced several times is
     * described once; they inherit this context's configuration and lite flag.
     */
    private final Map<String, InfoContext> infoCache = new HashMap<String, InfoContext>();

    public InfoContext(BaseObject object, String configuration, boolean lite) {
      this.configuration = configuration;
      this.object = object;
      this.lite = lite;
    }

    public final void setType(String type) {
      info.put("type", type);
    }

    public final void setArea(String area) {
      info.put("area", area);
    }

    public final void raiseFlag(String name) {
      flags.put(name, true);
    }

    public final void addSubtype(String subtype) {
      subtypes.add(subtype);
    }

    public final void put(String key, Object value) {
      info.put(key, value);
    }

    /**
     * Only the first call runs handlers, and its extended flag picks the list; later calls return
     * the cached map whatever they pass, so getInfo(true) after getInfo(false) returns the
     * standard info.
     */
    public final PropertyMap getInfo(boolean extended) throws ApiException {
      if (this.info == null) {
        this.info = new PropertyMap();

        this.flags = new PropertyMap();
        this.subtypes = new PropertyArray();

        // The flags and subtypes containers are placed in info before the handlers run, so
        // raiseFlag and addSubtype write straight into the returned map.
        this.info.put("flags", this.flags);
        this.info.put("subtypes", this.subtypes);

        try {
          for (InfoHandler infoHandler : extended ? extendedInfoHandlers : infoHandlers) {
            infoHandler.process(this);
          }
        } catch (ApiException e) {
          // ApiExceptions pass through unchanged; any other failure becomes an internal server
          // error.
          throw e;
        } catch (Exception e) {
          throw new ApiInternalServerErrorException("Could not get FilingAssistant info", e);
        }
      }
      return this.info;
    }

    public final PropertyMap getInfo(BaseObject object, boolean extended) throws Exception {
      // The cache key is the numeric id for global objects, the folder id for MetaDb folders, and
      // toString for anything else.
      String id;
      if (object instanceof GlobalObjectClientBean) {
        id = ((GlobalObjectClientBean) object).getId().toString();
      } else if (object instanceof MetaDbFolder) {
        id = ((MetaDbFolder) object).getId();
      } else {
        id = object.toString();
      }
      InfoContext subContext = infoCache.get(id);
      if (subContext == null) {
        subContext = new InfoContext(object, this.configuration, this.lite);
        infoCache.put(id, subContext);
      }
      return subContext.getInfo(extended);
    }

    /**
     * Turns the first path to the object into an array of {id, name} segments; objects that are
     * not GlobalObjectClientBean always get an empty array.
     */
    public final PropertyArray getAnyPath() throws ApiException {
      PropertyArray result = new PropertyArray();
      if (this.object instanceof GlobalObjectClientBean) {
        try {
          for (GlobalObjectClientBean object : FilingAssistantHandler.this.getAnyPath(((GlobalObjectClientBean) this.object))) {
            PropertyMap segment = new PropertyMap();
            segment.put("id", object.getId());
            segment.put("name", object.getDisplayName());
            result.add(segment);
          }
        } catch (Exception e) {
          throw ApiException.get(e);
        }
      }
      return result;
    }

    /**
     * With reachable set, global objects get only parents lying under a base folder, while other
     * objects fall back to their own parents; each variant is cached in its own field.
     */
    public FolderObject[] parents(boolean reachable) throws Exception {
      if (reachable) {
        if (this.reachableParents == null) {
          if (this.object instanceof GlobalObjectClientBean) {
            this.reachableParents = getReachableParents(((GlobalObjectClientBean) object));
          } else {
            this.reachableParents = this.object.parents();
          }
        }
        return this.reachableParents;
      } else {
        if (this.parents == null) {
          this.parents = this.object.parents();
        }
        return this.parents;
      }
    }

    public FolderObject[] parents() throws Exception {
      return parents(false);
    }

    public FolderObject[] allParents() throws Exception {
      if (this.allParents == null) {
        // Reloads the object by id through an admin session controller obtained under this class's
        // simple name, and takes the parents from that copy instead of this context's object.
        BaseObject adminObject = (BaseObject) Objects.findObject(SessionControllerAdmin.getSessionControllerAdmin(FilingAssistantHandler.class.getSimpleName()), this.object.id());
        this.allParents = adminObject.parents();
      }
      return this.allParents;
    }

    public BaseObject[] attachments() throws Exception {
      if (this.attachments == null) {
        this.attachments = this.object.attachments();
      }
      return this.attachments;
    }

    public BaseObject[] attachedTo() throws Exception {
      if (this.attachedTo == null) {
        this.attachedTo = this.object.attachedTo();
      }
      return this.attachedTo;
    }

    /**
     * Objects that are not folders get the shared empty array, so callers never receive null here.
     */
    public BaseObject[] items() throws Exception {
      if (this.items == null) {
        if (this.object instanceof FolderObject) {
          this.items = ((FolderObject) this.object).items();
        } else {
          this.items = noItems;
        }
      }
      return this.items;
    }

  }

  private static final BaseObject[] noItems = new BaseObject[0];

  /**
   * Shared by all handler instances; handlers run in the order they were registered.
   */
  private static List<InfoHandler> infoHandlers = new ArrayList<InfoHandler>();
  private static List<InfoHandler> extendedInfoHandlers = new ArrayList<InfoHandler>();

  public static void registerInfoHandler(InfoHandler infoHandler) {
    infoHandlers.add(infoHandler);
  }

  public static void registerExtendedInfoHandler(InfoHandler infoHandler) {
    extendedInfoHandlers.add(infoHandler);
  }

  public interface InfoHandler {
    void process(InfoContext context) throws Exception;
  }

  static {
    // The base object handler runs first and sets type and area; the external link handler then
    // appends its subtypes after those.
    registerInfoHandler(new BaseObjectInfoHandler());
    registerInfoHandler(new ExternalLinkInfoHandler());
    registerExtendedInfoHandler(new BaseObjectExtendedInfoHandler());
  }

}
