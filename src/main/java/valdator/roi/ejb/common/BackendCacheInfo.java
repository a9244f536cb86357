package valdator.roi.ejb.common;

/**
 * Generation of the cached backend information: raising cacheCounter makes the ContentEJB use a
 * new, empty cache.
 */
public class BackendCacheInfo {

   public static long cacheCounter = 0;
}
