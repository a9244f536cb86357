package valdator.commons.cache;

/**
 * Told by a {@link GenericCache} when an entry leaves the cache.
 */
public interface CacheRemoveCallback
{
  /**
   * Called before an entry is removed.
   *
   * @param key     key of the entry
   * @param object  the stored object
   * @param byTimer the entry's life time is over (purge run of the cache's timer)
   * @param bySize  the cache exceeds its maximum number of entries
   * @return true if the entry may be removed; false keeps an entry that the timer or the size
   *         bound would remove (an explicit remove always removes it)
   */
  public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) throws Exception;
}
