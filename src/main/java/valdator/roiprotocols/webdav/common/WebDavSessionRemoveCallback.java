/*
 * Decides, when the cache evicts a WebDAV session, whether its backend connection should be
 * closed. It returns false when the SessionController's isConnected check completes without
 * throwing. It returns true after calling disconnect when that check throws, and true for a null
 * object or when disconnect itself throws.
 */
package valdator.roiprotocols.webdav.common;

import valdator.commons.cache.CacheRemoveCallback;

public class WebDavSessionRemoveCallback implements CacheRemoveCallback 
{
	public boolean removeFromCacheCallback( Object key, Object object, boolean byTimer, boolean bySize ) throws Exception
	{
		if (object != null)
		{
			try
			{
				WebDavSession webDavSession = (WebDavSession) object;
				try 
				{
					// Only an exception counts as a lost connection here; the boolean result of
					// isConnected is not examined.
					webDavSession.getSessionController().isConnected(false);
					return false;
				} catch (Exception e) {
					
					webDavSession.getSessionController().disconnect();
					return true;
				}
			} catch (Exception e)
			{				
			}
		}
		return true;
	}
}
