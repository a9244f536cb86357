/*
 * Maps objects to configured values through selector rules kept in MetaDb. init registers the bean
 * functions matching and allMatching and a display-name handler; all three ask getSet for a
 * SelectorSet built from every configuration's bundle for a key. getSet first calls getCache,
 * which at most once per VERSION_CHECK_INTERVAL compares each configuration's version entry with
 * the one seen before and drops every cached set when any differs.
 */
package valdator.filingassistant.v2.api.handlers;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.object.handlers.BeanHandler;
import valdator.commons.logging.Log;
import valdator.filingassistant.v2.api.impl.FilingAssistantImpl;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.selector.Selector;
import valdator.roi.selector.SelectorSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ValueSelector {
  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/filingassistant/2.0/control/";
  private static final long VERSION_CHECK_INTERVAL = 2000; // in ms

  private static Map<String, SelectorSet<Property>> selectorCache = new ConcurrentHashMap<String, SelectorSet<Property>>();
  private static final Map<String, String> versions = new HashMap<String, String>();
  /**
   * Starts at zero, so the first getCache call always runs the version check.
   */
  private static long nextVersionCheck;

  public static void init() {
    // Returns what the set for the literal key selects for the object, with non-BaseObject callers
    // getting null; allMatching below does the same through allSelecting.
    BeanHandler.registerFunction("matching", new BeanHandler.LiteralFunction() {
      @Override
      public Object apply(BeanHandler caller, String literal) throws ApiException {
        Object object = caller.getObject();

        if (!(object instanceof BaseObject)) {
          return null;
        }

        SessionController sessionController = caller.getApiSession().getSessionController();
        return getSet(sessionController, literal).selecting(sessionController, (BaseObject) object);
      }
    });

    BeanHandler.registerFunction("allMatching", new BeanHandler.LiteralFunction() {
      @Override
      public Object apply(BeanHandler caller, String literal) throws ApiException {
        Object object = caller.getObject();

        if (!(object instanceof BaseObject)) {
          return null;
        }

        SessionController sessionController = caller.getSessionController();
        return getSet(sessionController, literal).allSelecting(sessionController, (BaseObject) object);
      }
    });
    
    GlobalObjectClientBean.registerDisplayHandler(new GlobalObjectClientBean.DisplayHandler() {
      @Override
      public String get(GlobalObjectClientBean object) throws Exception {

        SessionController sessionController = object.getSessionController();
        try {
          FilingAssistantImpl.getConfiguration(sessionController);
        } catch (ApiInternalServerErrorException e) {
          // no configuration is active (none made yet): no display names apply, the object's own name stays
          return null;
        }
        // Templates come from the DisplayNames key; a null match keeps the object's own name,
        // otherwise the template is filled from the object.
        Property template = getSet(sessionController, "DisplayNames").selecting(sessionController, object);
        if (template == null) {
          return null;
        }
        
        return TemplateUtil.fillTemplate(object, template.getString());
      }
    });
  }

  /**
   * On a miss the set is built from each configuration in turn, reading the array bundle at
   * METADB_BASE plus configuration and key, e.g. configuration x and key DisplayNames read
   * .../control/x/DisplayNames. Items without a selectors map are skipped; every selector string
   * of an item is compiled and added with the same value, so an item with three selectors adds its
   * value three times.
   */
  private static SelectorSet<Property> getSet(SessionController sessionController, String key) throws ApiException {
    // Fetched first so a version change replaces the map before the lookup, and a freshly built
    // set lands in the new map.
    Map<String, SelectorSet<Property>> cache = getCache(sessionController);

    SelectorSet<Property> set = cache.get(key);

    if (set == null) {
      set = new SelectorSet<Property>();

      for (String configuration : FilingAssistantImpl.getConfigurations(sessionController)) {
        for (Iterator<?> iterator = new MetaDbToProperty(sessionController).getBundle(METADB_BASE + configuration + "/" + key).getArray().iterator(); iterator.hasNext();) {
          Property listItemProp = (Property) iterator.next();
          PropertyMap listItem = listItemProp.getMap();
          PropertyMap selectors = listItem.getMap("selectors");
          Property value = listItem.get("value");

          if (selectors == null) {
            continue;
          }

          for (Property selector : selectors.values()) {
            set.add(value, Selector.compile(selector.getString()));
          }
        }
      }

      cache.put(key, set);
    }

    return set;
  }

  private static synchronized Map<String, SelectorSet<Property>> getCache(SessionController sessionController) {
    if (System.currentTimeMillis() < nextVersionCheck) {
      return selectorCache;
    }

    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();

      for (String configuration : FilingAssistantImpl.getConfigurations(sessionController)) {
        String cachedVersion = versions.get(configuration);
        String curVersion = metaDb.getString(METADB_BASE + configuration + "/" + "version", "");

        // A configuration seen for the first time has no cached version and counts as changed, so
        // the first check always starts a fresh map.
        if (cachedVersion != null && cachedVersion.equals(curVersion)) {
          continue;
        }

        versions.put(configuration, curVersion);
        // Dropping the map clears sets for every configuration and key, not only the changed one.
        selectorCache = null;
      }
    } catch (Exception e) {
      // On failure the warning is logged and the current map kept, unless an earlier configuration
      // already cleared it; the next check still waits a full interval.
      Log.warning(e);
    }

    if (selectorCache == null) {
      selectorCache = new ConcurrentHashMap<String, SelectorSet<Property>>();
    }

    // E.g. a check finishing at 10000 ms makes calls before 12000 ms return the map unchecked.
    nextVersionCheck = System.currentTimeMillis() + VERSION_CHECK_INTERVAL;
    return selectorCache;
  }
}
