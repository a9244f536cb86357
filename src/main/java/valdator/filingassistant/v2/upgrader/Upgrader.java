/*
 * Brings a stored configuration up to format 1.4. upgrade(name) reads the instance's format from
 * MetaDb and, if it is older, loads the whole configuration, upgrades it in memory and writes it
 * back inside a transaction. The in-memory upgrade repeatedly picks the handler registered for the
 * current format; each handler rewrites the map and sets the next format, until 1.4 is reached. A
 * per-name lock keeps concurrent callers from upgrading the same instance twice.
 */
package valdator.filingassistant.v2.upgrader;

import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.common.utils.PropertyToMetaDb;
import valdator.api.config.common.MetaDbUtil;
import valdator.commons.utils.KeyLockPool;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;

import java.util.HashMap;
import java.util.Map;

public class Upgrader {

  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/filingassistant/2.0/control/";
  private static final String CURRENT_FORMAT = "1.4";
  private static final KeyLockPool<String> locks = new KeyLockPool<>();
  private static final Map<String, Handler> handlers = new HashMap<>();

  static {
    // Keys are source formats, and each handler sets the next key: Legacy, 1.0, 1.1, 1.2, 1.3,
    // then 1.4, which needs no handler because the loop stops there.
    handlers.put("Legacy", new UpgradeLegacyTo10());
    handlers.put("1.0", new Upgrade10To11());
    handlers.put("1.1", new Upgrade11To12());
    handlers.put("1.2", new Upgrade12To13());
    handlers.put("1.3", new Upgrade13To14());
  }

  /**
   * Checks whether the 'filingassistant' config entries for the given instance must (still) be upgraded and, if so, upgrades them.
   * 
   * @param name
   *          The 'filingassistant' instance name.
   */
  public static void upgrade(String name) throws MetaDbException {
    String sourceFormat = getFormat(getSessionController().getMetaDbInstance().getString(METADB_BASE + name + "/format"));
    if (CURRENT_FORMAT.equals(sourceFormat)) {
      // Up to date
      return;
    } else if (locks.tryLock(name)) {
      try (Transaction transaction = new Transaction()) {
        try (MetaDbUtil metaDbUtil = new MetaDbUtil(getSessionController(), METADB_BASE + name)) {
          // Load current config
          PropertyMap configuration = new MetaDbToProperty(metaDbUtil, true).get("").getMap();

          // Upgrade
          upgrade(configuration);

          // Root is stored separately
          PropertyArray root = (PropertyArray) configuration.remove("Root");

          // Save root property of instance
          new PropertyToMetaDb(metaDbUtil).compress(1).put("", configuration);

          // Store Root separately, uncompressed
          new PropertyToMetaDb(metaDbUtil).put("Root", root);

          metaDbUtil.commit();
        }

        transaction.commit();
      } finally {
        locks.unlock(name);
      }
    } else {
      // Wait if upgrading
      locks.lock(name);
      // Another caller holds the lock and is upgrading, so acquiring and releasing it just blocks
      // until that upgrade ends; the method then returns without rereading the format.
      locks.unlock(name);
    }
  }

  public static void upgrade(PropertyMap configuration) {
    for (;;) {
      // A missing "format" counts as "Legacy"; e.g. a map without a format runs five handlers in
      // turn, Legacy to 1.0 through 1.3 to 1.4. A format with no registered handler throws.
      String format = getFormat(configuration.getString("format"));

      if (CURRENT_FORMAT.equals(format)) {
        // Fully upgraded
        return;
      }

      Handler handler = handlers.get(format);
      if (handler == null) {
        throw new UnsupportedOperationException("No upgrade path available from " + format + " to " + CURRENT_FORMAT);
      }

      handler.handle(configuration);
    }
  }

  private static String getFormat(String format) {
    return format == null ? "Legacy" : format;
  }

  private static SessionController getSessionController() {
    return SessionControllerAdmin.getSessionControllerAdmin("ASAUpgrader");
  }

  interface Handler {
    void handle(PropertyMap configuration);
  }
}
