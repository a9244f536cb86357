package valdator.commons.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A read/write lock per key: many readers or one writer of a key at a time. A key's lock is
 * dropped when no thread holds or waits for it.
 */
public class ReadWriteLockPool
{
  public enum Type
  {
    READ, WRITE
  }

  private static class Entry
  {
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    int users = 0;
  }

  private final Map<Object, Entry> locks = new HashMap<Object, Entry>();

  public void lock(Object key, Type type)
  {
    Entry e;
    synchronized (this)
    {
      e = locks.get(key);
      if (e == null)
      {
        e = new Entry();
        locks.put(key, e);
      }
      e.users++;
    }
    if (type == Type.READ)
      e.lock.readLock().lock();
    else
      e.lock.writeLock().lock();
  }

  public void unlock(Object key, Type type)
  {
    Entry e;
    synchronized (this)
    {
      e = locks.get(key);
    }
    if (e == null)
      throw new IllegalMonitorStateException("Not locked: " + key);
    if (type == Type.READ)
      e.lock.readLock().unlock();
    else
      e.lock.writeLock().unlock();
    synchronized (this)
    {
      e.users--;
      if (e.users == 0)
        locks.remove(key);
    }
  }
}
