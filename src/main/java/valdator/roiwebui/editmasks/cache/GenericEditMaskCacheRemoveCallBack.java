package valdator.roiwebui.editmasks.cache;

import valdator.commons.cache.CacheRemoveCallback;
import valdator.roiwebui.editmasks.actionforms.SessionContext;

/**
 * Remove callback of an edit mask session context cache: the cache's timer does not drop a
 * context whose chain of masks is still going on (a mask to go back to); the size bound and an
 * explicit remove do.
 */
public class GenericEditMaskCacheRemoveCallBack implements CacheRemoveCallback {

	public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) throws Exception {
		if (byTimer && !bySize && object instanceof SessionContext) {
			return !((SessionContext) object).hasMasks();
		}
		return true;
	}
}
