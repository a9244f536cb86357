package valdator.commons.utils;

/**
 * Holds a value (e.g. a result set from inside an anonymous class).
 */
public class Holder<T>
{
  public T value;

  public Holder()
  {
  }
}
