package valdator.commons.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import valdator.commons.logging.Log;
import valdator.commons.utils.AccessOrderHashEntry;

/**
 * Named caches, shared in the JVM. Each cache holds at most maxItems entries (the least recently
 * accessed go first when more are put) and drops every entry that was not accessed for
 * cacheEntryLifeTime ms; a timer looks for such entries every purgeCacheInterval ms. A
 * {@link CacheRemoveCallback} is told of each removal and may keep an entry that the timer or the
 * size bound would remove.
 */
public class GenericCache
{
  public static final int DEFAULT_MAX_ITEMS = Integer.MAX_VALUE;
  public static final long DEFAULT_PURGE_INTERVAL = 60000;
  public static final long DEFAULT_ENTRY_LIFETIME = 600000;

  private static final Map<String, GenericCache> instances = new HashMap<String, GenericCache>();
  private static Timer timer = null;

  private final String name;
  private final int maxItems;
  private final long purgeCacheInterval;
  private final long cacheEntryLifeTime;

  /** entries in access order, least recently accessed first */
  private final LinkedHashMap<Object, AccessOrderHashEntry> entries =
      new LinkedHashMap<Object, AccessOrderHashEntry>(16, 0.75f, true);

  private CacheRemoveCallback cacheRemoveCallback = null;
  private TimerTask purgeTask = null;
  private boolean suspended = false;
  private boolean invalid = false;

  private GenericCache(String name, int maxItems, long purgeCacheInterval, long cacheEntryLifeTime)
  {
    this.name = name;
    this.maxItems = maxItems <= 0 ? DEFAULT_MAX_ITEMS : maxItems;
    this.purgeCacheInterval = purgeCacheInterval <= 0 ? DEFAULT_PURGE_INTERVAL : purgeCacheInterval;
    this.cacheEntryLifeTime = cacheEntryLifeTime <= 0 ? DEFAULT_ENTRY_LIFETIME : cacheEntryLifeTime;
    schedulePurge();
  }

  /**
   * The cache of this name (its text, e.g. a session id); a new one with the default bounds if
   * there is none.
   */
  public static GenericCache getInstance(Object name)
  {
    return getInstance(name, DEFAULT_MAX_ITEMS, DEFAULT_PURGE_INTERVAL, DEFAULT_ENTRY_LIFETIME);
  }

  /**
   * The cache of this name; a new one with the given bounds if there is none.
   *
   * @param maxItems           maximum number of entries
   * @param purgeCacheInterval ms between two runs of the timer looking for expired entries
   * @param cacheEntryLifeTime ms an entry lives after its last access
   */
  public static GenericCache getInstance(Object cacheName, int maxItems, long purgeCacheInterval, long cacheEntryLifeTime)
  {
    String name = String.valueOf(cacheName);
    synchronized (instances)
    {
      GenericCache gc = instances.get(name);
      if (gc == null)
      {
        gc = new GenericCache(name, maxItems, purgeCacheInterval, cacheEntryLifeTime);
        instances.put(name, gc);
      }
      return gc;
    }
  }

  public String getName()
  {
    return name;
  }

  public synchronized void setCacheRemoveCallback(CacheRemoveCallback cacheRemoveCallback)
  {
    this.cacheRemoveCallback = cacheRemoveCallback;
  }

  public synchronized CacheRemoveCallback getCacheRemoveCallback()
  {
    return cacheRemoveCallback;
  }

  /**
   * Stores the object; entries beyond maxItems are removed, least recently accessed first.
   */
  public synchronized void put(Object key, Object object)
  {
    AccessOrderHashEntry entry = entries.get(key);
    if (entry != null)
    {
      entry.setStoredObject(object);
      entry.touch();
    }
    else
    {
      entries.put(key, new AccessOrderHashEntry(key, object));
    }
    checkSize();
  }

  /**
   * The stored object (null if there is none); the access keeps the entry alive.
   */
  public synchronized Object get(Object key)
  {
    AccessOrderHashEntry entry = entries.get(key);
    if (entry == null)
      return null;
    entry.touch();
    return entry.getStoredObject();
  }

  /**
   * Whether an entry exists for the key (also one holding null).
   */
  public synchronized boolean contains(Object key)
  {
    return entries.containsKey(key);
  }

  /**
   * Removes the entry; the remove callback is told (byTimer and bySize false).
   */
  public synchronized Object remove(Object key)
  {
    AccessOrderHashEntry entry = entries.remove(key);
    if (entry == null)
      return null;
    callCallback(entry, false, false);
    return entry.getStoredObject();
  }

  /**
   * Stores the object under extendedKey, and extendedKey under key, so that the object is found
   * by {@link #get(Object)} with extendedKey and by {@link #getWithExtendedKey(Object)} with key.
   */
  public synchronized void putWithExtendedKey(Object key, Object extendedKey, Object object)
  {
    put(extendedKey, object);
    put(key, extendedKey);
  }

  /**
   * The object stored under the key that is stored under this key (see
   * {@link #putWithExtendedKey(Object, Object, Object)}).
   */
  public synchronized Object getWithExtendedKey(Object key)
  {
    Object extendedKey = get(key);
    if (extendedKey == null)
      return null;
    return get(extendedKey);
  }

  public synchronized int size()
  {
    return entries.size();
  }

  /**
   * Number of entries whose life time is not over.
   */
  public synchronized int count()
  {
    long limit = System.currentTimeMillis() - cacheEntryLifeTime;
    int count = 0;
    for (AccessOrderHashEntry entry : entries.values())
    {
      if (entry.getLastAccess() >= limit)
        count++;
    }
    return count;
  }

  /**
   * The entries ({@link AccessOrderHashEntry}), least recently accessed first; a copy, so the
   * cache may be changed while it is walked.
   */
  public synchronized Enumeration<AccessOrderHashEntry> getCacheEntries()
  {
    return Collections.enumeration(new ArrayList<AccessOrderHashEntry>(entries.values()));
  }

  /**
   * Stops removals by the timer until {@link #resumeCache()}.
   */
  public synchronized void suspendCache()
  {
    suspended = true;
  }

  public synchronized void resumeCache()
  {
    suspended = false;
  }

  /**
   * Starts the purge timer anew: its next run is one purge interval from now.
   */
  public synchronized void resetTimerTaskTimer()
  {
    if (invalid)
      return;
    if (purgeTask != null)
      purgeTask.cancel();
    schedulePurge();
  }

  /**
   * Drops all entries (without callbacks), stops the timer and forgets this cache: the next
   * getInstance of its name gives a new one.
   */
  public void invalidateCache()
  {
    synchronized (instances)
    {
      if (instances.get(name) == this)
        instances.remove(name);
    }
    synchronized (this)
    {
      invalid = true;
      if (purgeTask != null)
        purgeTask.cancel();
      purgeTask = null;
      entries.clear();
    }
  }

  /**
   * Removes the entries whose life time is over, unless the callback keeps them.
   */
  synchronized void purge()
  {
    if (suspended || invalid)
      return;
    long limit = System.currentTimeMillis() - cacheEntryLifeTime;
    List<AccessOrderHashEntry> expired = new ArrayList<AccessOrderHashEntry>();
    for (AccessOrderHashEntry entry : entries.values())
    {
      if (entry.getLastAccess() < limit)
        expired.add(entry);
      else
        break; // access order: all later entries are younger
    }
    for (AccessOrderHashEntry entry : expired)
    {
      if (callCallback(entry, true, false))
        entries.remove(entry.getKey());
    }
  }

  private void checkSize()
  {
    if (entries.size() <= maxItems)
      return;
    List<AccessOrderHashEntry> oldest = new ArrayList<AccessOrderHashEntry>(entries.values());
    Iterator<AccessOrderHashEntry> it = oldest.iterator();
    while (entries.size() > maxItems && it.hasNext())
    {
      AccessOrderHashEntry entry = it.next();
      if (callCallback(entry, false, true))
        entries.remove(entry.getKey());
    }
  }

  /** tells the callback; true if the entry may go */
  private boolean callCallback(AccessOrderHashEntry entry, boolean byTimer, boolean bySize)
  {
    if (cacheRemoveCallback == null)
      return true;
    try
    {
      return cacheRemoveCallback.removeFromCacheCallback(entry.getKey(), entry.getStoredObject(), byTimer, bySize);
    }
    catch (Exception e)
    {
      Log.warning("GenericCache " + name + ": remove callback failed for " + entry.getKey(), e);
      return true;
    }
  }

  private void schedulePurge()
  {
    final GenericCache cache = this;
    purgeTask = new TimerTask()
    {
      public void run()
      {
        try
        {
          cache.purge();
        }
        catch (Throwable t)
        {
          Log.error("GenericCache " + name + ": purge failed", t);
        }
      }
    };
    getTimer().schedule(purgeTask, purgeCacheInterval, purgeCacheInterval);
  }

  private static synchronized Timer getTimer()
  {
    if (timer == null)
      timer = new Timer("GenericCache", true);
    return timer;
  }
}
