package valdator.commons.utils;

/**
 * Something that holds named attributes (a session, a transaction).
 */
public interface AttributeContext
{
  public Object get(Object key);

  public Object put(String key, Object value);

  public Object remove(Object key);
}
