package valdator.commons.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock per key (e.g. per object id): threads using the same key exclude each other. A key's
 * lock is dropped when no thread holds or waits for it.
 */
public class KeyLockPool<K>
{
  private static class Entry
  {
    final ReentrantLock lock = new ReentrantLock();
    int users = 0;
  }

  private final Map<Object, Entry> locks = new HashMap<Object, Entry>();

  private synchronized Entry acquire(Object key)
  {
    Entry e = locks.get(key);
    if (e == null)
    {
      e = new Entry();
      locks.put(key, e);
    }
    e.users++;
    return e;
  }

  private synchronized void release(Object key, Entry e)
  {
    e.users--;
    if (e.users == 0)
      locks.remove(key);
  }

  /**
   * Waits until the key's lock is free and takes it.
   */
  public void lock(Object key)
  {
    Entry e = acquire(key);
    e.lock.lock();
  }

  /**
   * Takes the key's lock if it is free.
   *
   * @return false if another thread holds it
   */
  public boolean tryLock(Object key)
  {
    Entry e = acquire(key);
    if (e.lock.tryLock())
      return true;
    release(key, e);
    return false;
  }

  public void unlock(Object key)
  {
    Entry e;
    synchronized (this)
    {
      e = locks.get(key);
    }
    if (e == null)
      throw new IllegalMonitorStateException("Not locked: " + key);
    e.lock.unlock();
    release(key, e);
  }
}
