package valdator.commons.utils;

import java.util.Date;

/**
 * Holds a value and when it was made.
 */
public class TimestampedHolder<T>
{
  public final T value;
  public final Date timestamp;

  public TimestampedHolder(T value)
  {
    this.value = value;
    this.timestamp = new Date();
  }
}
