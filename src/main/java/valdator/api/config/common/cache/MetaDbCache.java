/*
 * Keeps an in-memory tree of MetaDb property bundles and entries under one path prefix, guarded by
 * path locks, so callers can read and change values and then push every change in one commit.
 * getInstance shares one cache per lowercased prefix within a thread's transaction and drops it
 * after commit or rollback, which releases its locks; outside a transaction each call builds a
 * fresh cache that close must unlock. The constructor locks the path, ensures the bundle path
 * exists and loads the root bundle, whose nodes fill the shared path-to-node map that lookups
 * read.
 */
package valdator.api.config.common.cache;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.commons.logging.Log;
import valdator.commons.utils.ReadWriteLockPool;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class MetaDbCache
{
  private final SessionController sessionController;
  private final String prefix;
  private final boolean readOnly;
  private final String key;
  private final MetaDb metaDb;
  private final MetaDbUtils metaDbUtils;
  /**
   * Root bundle for the prefix itself; commit starts from here.
   */
  private final Bundle root;
  /**
   * Shared with every node, which registers itself under its normalized path on construction.
   */
  private final Map<String, Node> cache = new HashMap<>();
  private final PathLock lock;
  /**
   * Set by every write, cleared by commit, and read by close to decide whether a
   * transaction-scoped cache is dropped.
   */
  private boolean hasChanges;

  /**
   * Per-thread map from lowercased prefix to the cache reused within the current transaction.
   */
  private static ThreadLocal<Map<String, MetaDbCache>> threadCaches = new ThreadLocal<Map<String, MetaDbCache>>()
  {
    @Override
    protected Map<String, MetaDbCache> initialValue()
    {
      return new HashMap<>();
    }
  };

  private MetaDbCache(final SessionController sessionController, final String prefix, final boolean readOnly, final String key) throws ApiException
  {
    this.sessionController = sessionController;
    this.prefix = prefix;
    this.readOnly = readOnly;
    this.key = key;

    try
    {
      this.metaDb = sessionController.getMetaDbInstance();
    }
    catch (final Exception e)
    {
      throw new ApiInternalServerErrorException("Could not initialize MetaDb", e);
    }

    this.metaDbUtils = new MetaDbUtils(sessionController);

    // The lock is taken before any MetaDb access; if creation or loading throws, the finally block
    // releases it, because no caller would ever get an instance to close.
    this.lock = new PathLock(prefix, readOnly);
    boolean initialized = false;
    try
    {
      try (Transaction t = new Transaction())
      {
        createBundle(normalize(""));
        this.root = initializeCache(normalize(""));

        t.commit();
        initialized = true;
      }
    }
    finally
    {
      if (!initialized)
      {
        this.lock.close();
      }
    }
  }

  public static MetaDbCache getInstance(final SessionController sessionController, String prefix, final boolean readOnly) throws ApiException
  {
    prefix = cleanup(prefix);

    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    if (rth != null)
    {
      // Lowercasing makes "Cfg" and "cfg" share one cache and one lock set.
      final String key = prefix.toLowerCase();

      final Map<String, MetaDbCache> caches = threadCaches.get();
      if (!readOnly)
      {
        // Only a read-write request evicts overlapping caches; a read-only request reuses whatever
        // cache is mapped, read-write or not.
        checkIncompatible(caches, key);
      }

      MetaDbCache cache = caches.get(key);
      if (cache == null)
      {
        final MetaDbCache newCache = cache = new MetaDbCache(sessionController, prefix, readOnly, key);
        caches.put(key, newCache);
        final RoiTransactionHandler.Handler removeHandler = new RoiTransactionHandler.Handler()
        {
          @Override
          public void run() throws Exception
          {
            newCache.remove();
          }
        };
        // Both handlers call remove, which unlocks at most once, since it only unlocks when the
        // map still holds the key.
        rth.afterCommit("MetaDbCache_" + key, removeHandler);
        rth.afterRollback("MetaDbCache_" + key, removeHandler);
      }

      return cache;
    }
    else
    {
      // Without a transaction the key is null, so this instance is never registered and close
      // releases its locks directly.
      return new MetaDbCache(sessionController, prefix, readOnly, null);
    }
  }

  /**
   * A same-key read-write cache is kept and reused; a same-key read-only cache is evicted. An
   * empty key overlaps every key; "a" overlaps "a/b" but not "ab", hence the "/" suffix checks.
   */
  private static void checkIncompatible(final Map<String, MetaDbCache> caches, final String key)
  {
    final Set<MetaDbCache> toRemove = new HashSet<>();
    for (final Map.Entry<String, MetaDbCache> entry : caches.entrySet())
    {
      final String otherKey = entry.getKey();
      if (key.equals(otherKey))
      {
        final MetaDbCache other = entry.getValue();
        if (other.readOnly)
        {
          Log.info("Cannot upgrade from read-only to read-write in the same transaction - use a read-write MetaDbUtil: " + key,
              new Throwable());
          toRemove.add(other);
        }
      }
      else if (key.isEmpty() || otherKey.isEmpty() || otherKey.startsWith(key + "/") || key.startsWith(otherKey + "/"))
      {
        // When one key is a path prefix of the other, their lock paths overlap, so the existing cache
        // is dropped before the new one locks.
        Log.info("Incompatible MetaDb paths used in same transaction - the shorter one should be chosen and used in both cases: " + otherKey + ","
            + " " + key, new Throwable());
        toRemove.add(entry.getValue());
      }
    }

    for (final MetaDbCache incompatible : toRemove)
    {
      incompatible.remove();
    }
  }

  /**
   * Read-locks every ancestor and write-locks the final path in read-write mode, e.g. "a/b/c"
   * reads "/", "/a", "/a/b" and writes "/a/b/c"; read-only mode reads all four. Locks are always
   * taken root-first, which keeps threads locking overlapping paths in the same order.
   */
  private static class PathLock implements AutoCloseable
  {
    private static ReadWriteLockPool lockPool = new ReadWriteLockPool();

    private final List<String> readPaths;
    private final String writePath;

    public PathLock(final String path, final boolean readOnly)
    {
      String[] segments = path.split("\\/");
      this.readPaths = new ArrayList<>(segments.length + 1);

      this.readPaths.add("/");
      StringBuilder pathBuilder = new StringBuilder();
      for (String segment : segments)
      {
        // Empty segments from leading or doubled slashes are skipped, so "/a//b" gives the same
        // paths as "a/b".
        if (segment != null)
        {
          segment = segment.trim();
          if (segment.length() > 0)
          {
            pathBuilder.append("/");
            pathBuilder.append(segment);
            this.readPaths.add(pathBuilder.toString());
          }
        }
      }

      if (readOnly)
      {
        this.writePath = null;
      }
      else
      {
        // For an empty path this takes "/" itself as the write path, leaving no read locks.
        this.writePath = this.readPaths.remove(this.readPaths.size() - 1);
      }

      for (final String readPath : this.readPaths)
      {
        lockPool.lock(readPath, ReadWriteLockPool.Type.READ);
      }

      if (this.writePath != null)
      {
        lockPool.lock(this.writePath, ReadWriteLockPool.Type.WRITE);
      }
    }

    @Override
    public void close()
    {
      // Release runs in reverse of acquisition: write lock first, then read locks from deepest to
      // "/".
      if (this.writePath != null)
      {
        lockPool.unlock(this.writePath, ReadWriteLockPool.Type.WRITE);
      }

      final ListIterator<String> iter = this.readPaths.listIterator(this.readPaths.size());
      while (iter.hasPrevious())
      {
        lockPool.unlock(iter.previous(), ReadWriteLockPool.Type.READ);
      }
    }
  }

  // Create every bundle along the path up front.
  private void createBundle(final String path) throws ApiException
  {
    // Each segment gets the property-bundle class name, so every level is created as a bundle.
    final String[] names = path.split("\\/");
    final String[] classNames = new String[names.length];
    Arrays.fill(classNames, MetaDbPropertyBundleObjectClientBean.CLASS_NAME);
    try
    {
      this.metaDbUtils.createMetaDbPath(names, classNames);
    }
    catch (final Exception e)
    {
      throw new ApiInternalServerErrorException("Could not create MetaDb path " + path, e);
    }
  }

  private Bundle initializeCache(final String path) throws ApiException
  {
    // Returns an already-registered root; otherwise constructing the Bundle registers it and, per
    // the true flag, loads its contents.
    final Bundle bundle = (Bundle) this.cache.get(path);
    if (bundle != null)
    {
      return bundle;
    }

    return new Bundle(path, null, this.sessionController, this.metaDb, this.metaDbUtils, this.cache, true);
  }

  private void change()
  {
    this.hasChanges = true;
  }

  private void remove()
  {
    // Unlocks only if this key was still registered, so a later call from close or the transaction
    // handler does nothing.
    if (threadCaches.get().remove(this.key) != null)
    {
      this.lock.close();
    }
  }

  public void close()
  {
    // Standalone caches always unlock here; a keyed cache without pending changes stays registered
    // for reuse until the transaction ends.
    if (this.key == null)
    {
      this.lock.close();
    }
    else if (this.hasChanges)
    {
      // Uncommitted changes: drop this cache from the thread.
      remove();
    }
  }

  public void commit() throws ApiException
  {
    // Clearing hasChanges afterwards lets close keep the cache for reuse in the same transaction.
    root.commit();
    this.hasChanges = false;
  }

  private Bundle getBundle(final String path) throws ApiException
  {
    final String normalizedPath = normalize(path);
    final Node node = this.cache.get(normalizedPath);
    // A deleted or missing node at this path is replaced by a new bundle through the root; a live
    // entry at the path is an error. getEntry follows the same rule the other way round.
    if (node instanceof Bundle)
    {
      return (Bundle) node;
    }
    else
    {
      if ((node != null) && !node.isDeleted())
      {
        throw new ApiInvalidParameterException("A non-bundle node already exists at this path: " + normalizedPath);
      }

      return this.root.createBundle(normalizedPath);
    }
  }

  public boolean isEntry(final String path) throws ApiException
  {
    return getNode(path) instanceof Entry;
  }

  public boolean isBundle(final String path) throws ApiException
  {
    return getNode(path) instanceof Bundle;
  }

  private Node getNode(final String path) throws ApiException
  {
    return this.cache.get(normalize(path));
  }

  private Entry getEntry(final String path) throws ApiException
  {
    final String normalizedPath = normalize(path);

    final Node node = this.cache.get(normalizedPath);
    if (node instanceof Entry)
    {
      return (Entry) node;
    }
    else
    {
      if ((node != null) && !node.isDeleted())
      {
        throw new ApiInvalidParameterException("A non-entry node already exists at this path: " + normalizedPath);
      }

      return this.root.createEntry(normalizedPath);
    }
  }

  public List<String> list(final String path, final boolean bundles) throws ApiException
  {
    return getBundle(path).list(bundles);
  }

  public void delete(final String path) throws ApiException
  {
    // Deletion only flags the node; nothing leaves MetaDb until commit.
    final Node node = getNode(path);
    if (node != null)
    {
      node.delete();
    }
  }

  public String get(final String path) throws ApiException
  {
    final String[] result = getArray(path);
    // Returns null when the path is missing, deleted or holds an empty array.
    if ((result != null) && (result.length > 0))
    {
      return result[0];
    }
    else
    {
      return null;
    }
  }

  public String[] getArray(final String path) throws ApiException
  {
    final Node node = getNode(path);
    if (node == null)
    {
      return null;
    }
    else
    {
      // A deleted node returns null here, the same as a missing one.
      return node.get();
    }
  }

  public void set(final String path, final String value) throws ApiException
  {
    change();

    // A null value is stored as an empty array, which get then reads back as null.
    if (value == null)
    {
      set(path, new String[0]);
    }
    else
    {
      set(path, new String[] { value });
    }
  }

  public void set(final String path, final String[] value) throws ApiException
  {
    change();

    getEntry(path).set(value);
  }

  public void encrypt(final String path) throws ApiException
  {
    change();

    // Creates the entry if needed, so a path can be marked encrypted before its value is set.
    getEntry(path).setEncrypted(true);
  }

  public String decryptString(final String encrypted)
  {
    final CryptKeyController ckc = new CryptKeyController();
    return ckc.tryDecrypt(encrypted, "metadb", this.sessionController);
  }

  private String normalize(final String path)
  {
    // Example: prefix "cfg", path "x/" gives "cfg//x/" with an empty path giving "cfg/"; cleanup
    // turns these into "cfg/x" and "cfg".
    return cleanup(this.prefix + "/" + path);
  }

  private static String cleanup(String path)
  {
    // Doubled slashes collapse in one pass, so "///" becomes "//", and only one trailing slash is
    // removed.
    path = path.replace("//", "/");
    if (path.endsWith("/"))
    {
      path = path.substring(0, path.length() - 1);
    }

    return path;
  }
}
