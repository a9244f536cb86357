/*
 * Removes one id-keyed cache entry and the path entry it points to, in the session-specific cache
 * named cacheName, ignoring all failures.
 */
package valdator.roiprotocols.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;

public class RoiCacheHelper {

  public static void invalidate(SessionController sessionController, String id, String cacheName) {
    try {
      String path;

      GenericCache gc = GenericCache.getInstance(cacheName + "_" + sessionController.getSessionId());

      path = (String) gc.get(id);

      if (id != null) {
        gc.remove(id);
      }

      if (path != null) {
        gc.get(path);
        gc.remove(path);
      }

    } catch (Exception e) {
    }
  }

}
