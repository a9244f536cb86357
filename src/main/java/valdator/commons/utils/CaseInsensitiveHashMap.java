package valdator.commons.utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map with String keys compared without case: "Name" and "NAME" are the same key. The key is
 * kept as last put; the entries keep their order.
 */
public class CaseInsensitiveHashMap<V> extends LinkedHashMap<String, V>
{
  private static final long serialVersionUID = 1L;

  /** lower case key to key as put */
  private HashMap<String, String> keys = new HashMap<String, String>();

  public CaseInsensitiveHashMap()
  {
  }

  private static String lower(Object key)
  {
    return key == null ? null : key.toString().toLowerCase();
  }

  @Override
  public V put(String key, V value)
  {
    String lower = lower(key);
    String old = keys.get(lower);
    V oldValue = null;
    if (old != null && !old.equals(key))
      oldValue = super.remove(old);
    keys.put(lower, key);
    V prev = super.put(key, value);
    return prev != null ? prev : oldValue;
  }

  @Override
  public void putAll(Map<? extends String, ? extends V> m)
  {
    for (Map.Entry<? extends String, ? extends V> e : m.entrySet())
      put(e.getKey(), e.getValue());
  }

  @Override
  public V get(Object key)
  {
    String actual = keys.get(lower(key));
    return actual == null ? null : super.get(actual);
  }

  @Override
  public boolean containsKey(Object key)
  {
    return keys.containsKey(lower(key));
  }

  @Override
  public V remove(Object key)
  {
    String actual = keys.remove(lower(key));
    return actual == null ? null : super.remove(actual);
  }

  @Override
  public void clear()
  {
    keys.clear();
    super.clear();
  }

  public Enumeration<String> keys()
  {
    return Collections.enumeration(keySet());
  }

  public Enumeration<V> elements()
  {
    return Collections.enumeration(values());
  }

  @Override
  public CaseInsensitiveHashMap<V> clone()
  {
    CaseInsensitiveHashMap<V> copy = new CaseInsensitiveHashMap<V>();
    copy.putAll(this);
    return copy;
  }
}
