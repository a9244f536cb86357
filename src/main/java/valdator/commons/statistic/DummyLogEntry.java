package valdator.commons.statistic;

/**
 * A marker in a log (e.g. where a log snapshot begins); it belongs to the running server only
 * and is not saved with the statistics.
 */
public class DummyLogEntry extends SystemStatisticLog
{
  public DummyLogEntry(String message)
  {
    super("INFO", message, null, null, false);
  }
}
