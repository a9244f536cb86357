package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.PropertyBundleObjectClientBean;

/**
 * The property bundles by name, cached for a while for each session.
 */
public class PropertyBundleCache {

   private static final int TIMEOUT = 60 * 1000;

   private SessionController sessionController;
   private GenericCache cache;

   private PropertyBundleCache(SessionController sessionController) {
      this.sessionController = sessionController;
      cache = GenericCache.getInstance("PropertyBundleCache_" + sessionController.getSessionId(), 1000, TIMEOUT / 10, TIMEOUT);
   }

   public static PropertyBundleCache getInstance(SessionController sessionController) {
      return new PropertyBundleCache(sessionController);
   }

   public PropertyBundleObjectClientBean getPropertyBundleFromCache(String name) {
      return cache.contains(name) ? (PropertyBundleObjectClientBean) cache.get(name) : null;
   }

   public void putPropertyBundleToCache(String name, PropertyBundleObjectClientBean bundle) {
      cache.put(name, bundle);
   }
}
