package valdator.commons.utils;

import java.lang.reflect.Array;

/**
 * Helpers around the Java type system.
 */
public class JavaUtil
{
  public JavaUtil()
  {
  }

  /**
   * The elements in a new array of the named component class (e.g. to turn an Object[] of client
   * beans into an array of their class); null gives null.
   */
  public Object[] convertArray(Object[] arr, String className) throws ClassNotFoundException
  {
    if (arr == null)
      return null;
    Class<?> cls = Class.forName(className, true, Thread.currentThread().getContextClassLoader() != null
        ? Thread.currentThread().getContextClassLoader() : JavaUtil.class.getClassLoader());
    Object[] ret = (Object[]) Array.newInstance(cls, arr.length);
    System.arraycopy(arr, 0, ret, 0, arr.length);
    return ret;
  }
}
