package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;

import java.util.concurrent.ConcurrentHashMap;

/**
 * MetaDb values kept for all sessions until they are invalidated (by key or below a key): a value
 * read once is not read from MetaDb again. A missing value is remembered as missing.
 */
public class MetaDbSuperCache {

   private static final String[] MISSING = new String[0];

   private static final ConcurrentHashMap<String, String[]> values = new ConcurrentHashMap<String, String[]>();
   private static final ConcurrentHashMap<String, String[]> bundles = new ConcurrentHashMap<String, String[]>();

   /** the values of the entry, null when there is none */
   public static String[] getSimplePropertyValues(SessionController sessionController, String key) {
      String[] v = values.get(key);
      if (v == null) {
         try {
            MetaDb metaDb = sessionController.getMetaDbInstance();
            v = metaDb.getSimplePropertyValue(key);
         } catch (Exception e) {
            v = null;
         }
         values.put(key, (v == null) ? MISSING : v);
      }
      return (v == MISSING) ? null : v;
   }

   /** the first value of the entry, null when there is none */
   public static String getSimplePropertyValue(SessionController sessionController, String key) {
      return getSimplePropertyValue(sessionController, key, null);
   }

   public static String getSimplePropertyValue(SessionController sessionController, String key, String defaultValue) {
      String[] v = getSimplePropertyValues(sessionController, key);
      return (v == null || v.length == 0) ? defaultValue : v[0];
   }

   /** the names of the bundles below the key, null when there are none */
   public static String[] listSimplePropertyBundles(SessionController sessionController, String key) {
      String[] b = bundles.get(key);
      if (b == null) {
         try {
            MetaDb metaDb = sessionController.getMetaDbInstance();
            b = metaDb.listSimplePropertyBundle(key);
         } catch (Exception e) {
            b = null;
         }
         bundles.put(key, (b == null) ? MISSING : b);
      }
      return (b == MISSING) ? null : b;
   }

   /** forgets everything (after MetaDb was written: a first start's seed import, an entry changed or made) */
   public static void invalidateAll() {
      values.clear();
      bundles.clear();
   }

   /** forgets the key and everything below it */
   public static void invalidate(String key) {
      for (String k : values.keySet()) {
         if (k.equals(key) || k.startsWith(key + "/")) {
            values.remove(k);
         }
      }
      for (String k : bundles.keySet()) {
         if (k.equals(key) || k.startsWith(key + "/") || key.startsWith(k + "/")) {
            bundles.remove(k);
         }
      }
   }
}
