/*
 * Returns a named GenericCache whose limits are read from metadata properties under
 * MAIN_MODULE_MANAGEMENT/<module>/genericcache/<cache>/. If any of the three values cannot be
 * read, all three caller-supplied defaults are used instead.
 */
package valdator.roi.common.utils;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;

public class GenericCacheUtils {

  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT";

  private static final String METADB_GENERICCACHE = "genericcache";

  private String modulName;

  private String cacheMetaDbName;

  /**
   * Stays null if the constructor lookup fails. Reading an entry then throws, and the defaults are
   * used.
   */
  private MetaDb metaDb;

  public GenericCacheUtils(SessionController sessionController) {
    try {
      metaDb = sessionController.getMetaDbInstance();
    } catch (Throwable e) {
      // do nothing
    }
  }

  /**
   * The names are stored in fields first because getMetaDbBasePath reads them. A missing or
   * non-numeric value for any one entry sends all three settings to the defaults.
   */
  public GenericCache getGenericCache(String modulName, String cacheMetaDbName, String cacheInstanceName, int maxItemsDefault, int purgeCacheIntervalDefault, int cacheEntryLifeTimeDefault) throws Exception {
    this.modulName = modulName;
    this.cacheMetaDbName = cacheMetaDbName;
    GenericCache gc = null;
    try {
      int iMaxItems = getMaxItems();
      int iPurgeCacheInterval = getPurgeCacheInterval();
      int iCacheEntryLifeTime = getCacheEntryLifeTime();
      gc = GenericCache.getInstance(cacheInstanceName, iMaxItems, iPurgeCacheInterval, iCacheEntryLifeTime);
    } catch (Throwable e) {
      gc = GenericCache.getInstance(cacheInstanceName, maxItemsDefault, purgeCacheIntervalDefault, cacheEntryLifeTimeDefault);
    }
    return gc;
  }

  // Alles private impl. Methoden

  private String getMetaDbBasePath() {
    // For module "roiwebui" and cache "x" this gives
    // "MAIN_MODULE_MANAGEMENT/roiwebui/genericcache/x", and getIntEntry appends "/MaxItems" or
    // another entry name.
    return METADB_BASE + "/" + modulName + "/" + METADB_GENERICCACHE + "/" + cacheMetaDbName;
  }

  private int getMaxItems() throws Throwable {
    return getIntEntry("MaxItems");
  }

  private int getPurgeCacheInterval() throws Throwable {
    return getIntEntry("PurgeCacheInterval");
  }

  private int getCacheEntryLifeTime() throws Throwable {
    return getIntEntry("CacheEntryLifeTime");
  }

  private int getIntEntry(String entryName) throws Throwable {
    // Only the first property value is parsed. An empty array or a non-integer text throws.
    return Integer.parseInt(metaDb.getSimplePropertyValue(getMetaDbBasePath() + "/" + entryName)[0]);
  }

}
