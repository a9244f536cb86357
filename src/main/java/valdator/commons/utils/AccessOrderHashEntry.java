package valdator.commons.utils;

/**
 * One entry of a cache kept in access order: its key, the stored object and when it was
 * last accessed.
 */
public class AccessOrderHashEntry
{
  private Object key;
  private Object storedObject;
  private long lastAccess;

  public AccessOrderHashEntry(Object key, Object storedObject)
  {
    this.key = key;
    this.storedObject = storedObject;
    touch();
  }

  public Object getKey()
  {
    return key;
  }

  public Object getStoredObject()
  {
    return storedObject;
  }

  public void setStoredObject(Object storedObject)
  {
    this.storedObject = storedObject;
  }

  public long getLastAccess()
  {
    return lastAccess;
  }

  public void touch()
  {
    lastAccess = System.currentTimeMillis();
  }
}
