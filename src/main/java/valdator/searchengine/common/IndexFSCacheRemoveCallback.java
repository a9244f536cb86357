/*
 * Closes the cached RandomAccessFile only when the cache evicts it by timer or size; other
 * removals leave it open, and each call returns true.
 */
package valdator.searchengine.common;

import valdator.commons.cache.CacheRemoveCallback;

import java.io.RandomAccessFile;

public class IndexFSCacheRemoveCallback implements CacheRemoveCallback
{	
	public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) throws Exception
	{
		if( byTimer || bySize )
		{
			try
			{
				RandomAccessFile raf = (RandomAccessFile) object;
				raf.close();
			}
			
			catch (Exception ex)
			{
				// ignore
			}
		}
		
		return true;
	}
}
