package valdator.roi.ejb.common;

import valdator.commons.cache.CacheRemoveCallback;
import valdator.roi.ejb.interfaces.home.ContentHome;
import valdator.roi.ejb.interfaces.remote.ContentRemote;

/**
 * Remove callback of a document's block cache: a block leaving the cache with unstored writes is
 * stored through the ContentEJB first.
 */
public class ContentCacheCallBack implements CacheRemoveCallback {

   private SessionController sessionController;
   private Long id;

   public ContentCacheCallBack(SessionController sessionController, Long id) {
      this.sessionController = sessionController;
      this.id = id;
   }

   public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize)
         throws Exception {
      ContentCacheHolder cacheHolder = (ContentCacheHolder) object;
      if (cacheHolder.getHadWrites()) {
         ContentHome home = (ContentHome) EJBHomeHolder.getHome("ejb/Content");
         ContentRemote contentRemote = home.create();
         contentRemote.transferContentUpdateToDB(sessionController, cacheHolder.buildTransferBean(true), id,
               cacheHolder.getBlockNumber(), cacheHolder.getTableName(), null);
      }
      cacheHolder.invalidate();
      return true;
   }
}
