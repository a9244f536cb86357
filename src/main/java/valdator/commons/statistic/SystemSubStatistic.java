package valdator.commons.statistic;

/**
 * A statistic of a part of its parent statistic; the parent's counts and status include it.
 */
public abstract class SystemSubStatistic extends SystemStatistic
{
  protected SystemSubStatistic(String name, Class<?> logClass, SystemStatistic parent)
  {
    super(name, logClass, parent);
    if (parent != null)
      parent.registerSubStatistic(this);
  }
}
